package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel

/** A label showing [text]. */
fun label(text: String): BeRichText = BeRichText().apply { this.text.set(RichTextModel(listOf(RichStringModel(text)))) }

/** A label showing [icon] and [text]. */
fun label(text: String, icon: IconModel?): BeLabel = BeLabel().apply { setText(text); this.icon.set(icon) }

/** Shows [text] (plain) in place of the current one. */
fun BeAbstractText.setText(text: String) = this.text.set(RichTextModel(listOf(RichStringModel(text))))
