package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.presentation.PresentationListener
import com.intellij.openapi.editor.Inlay
import com.jetbrains.rd.platform.util.userData

internal var Inlay<*>.listener by userData<PresentationListener>()
