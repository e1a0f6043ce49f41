package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeTab

/** A tab named by [tabName] showing what [content] makes. */
fun tab(tabName: BeLabel, closeable: Boolean, content: () -> BeControl): BeTab = BeTab(tabName, closeable, content())
