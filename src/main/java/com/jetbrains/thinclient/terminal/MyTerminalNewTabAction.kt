package com.jetbrains.thinclient.terminal

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import org.jetbrains.plugins.terminal.action.TerminalNewTabAction

internal class MyTerminalNewTabAction : TerminalNewTabAction() {
  override fun update(e: AnActionEvent) {
    super.update(e)
    if (!ThinClientPermissionHost.getInstance().hasFullAccessToTerminal()) {
      ThinClientPermissionInteractionManager.decorateActionPresentation(e.presentation, e.place)
    }
    else {
      // Clears the disabled icon and help tooltip so none left from an earlier update remains once
      // full terminal access is held.
      e.presentation.setDisabledIcon(null)
      e.presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, null)
    }
  }
}
