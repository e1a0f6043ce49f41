package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel

/** A label showing [text]. */
fun label(text: String): BeRichText = BeRichText().apply { this.text.set(RichTextModel(listOf(RichStringModel(text)))) }
