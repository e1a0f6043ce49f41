package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rd.platform.codeWithMe.users.UserManager

/** A Code With Me action: shown only in a project whose UserManager allows CWM actions; subclasses update in doUpdate. */
abstract class CWMAction : AnAction() {
  open fun getText(): String = templatePresentation.text ?: ""

  open fun getDescription(): String = templatePresentation.description ?: ""

  /**
   * This is final so the visibility rule always applies. Subclasses hook in through doUpdate.
   */
  final override fun update(e: AnActionEvent) {
    val project = e.project
    // Without a project the action is both hidden and disabled.
    e.presentation.isEnabledAndVisible = project != null && UserManager.getInstance(project).cwmActionsAllowed
    // A hidden action skips text updates and doUpdate.
    if (!e.presentation.isVisible) return
    e.presentation.text = getText()
    e.presentation.description = getDescription()
    doUpdate(e)
  }

  open fun doUpdate(e: AnActionEvent) {}
}
