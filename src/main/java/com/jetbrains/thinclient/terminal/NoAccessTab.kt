package com.jetbrains.thinclient.terminal

import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import java.awt.BorderLayout
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.JBTerminalSystemSettingsProvider
import org.jetbrains.plugins.terminal.ShellTerminalWidget

class NoAccessTab(
  project: Project,
  settingsProvider: JBTerminalSystemSettingsProvider,
  parent: Disposable
) : ShellTerminalWidget(project, settingsProvider, parent) {
  /**
   * This empty panel stands in for the terminal view, so the tab never shows a terminal.
   */
  private val panel: JBPanelWithEmptyText = JBPanelWithEmptyText(BorderLayout()).withBorder(JBUI.Borders.empty())

  init {
    updateEmptyText()
  }

  override fun getComponent(): JComponent {
    return panel
  }

  internal fun updateEmptyText(isForFollowing: Boolean = false) {
    // Called again when following starts, so old lines are removed first rather than stacked.
    panel.emptyText.clear()
    // Missing read access wins over following; only the following case hides the full-access
    // request link.
    val (reason, shouldShowAskingAction) = when {
      !ThinClientPermissionHost.getInstance().hasReadAccessToTerminal() -> CodeWithMeFrontendBundle.message("terminal.message.access.denied.label") to true
      isForFollowing -> CodeWithMeFrontendBundle.message("terminal.session.unavailable") to false
      else -> CodeWithMeFrontendBundle.message("terminal.creation.is.not.allowed.label") to true
    }
    panel.emptyText.appendLine(reason)
    if (shouldShowAskingAction) {
      panel.emptyText.appendLine(CodeWithMeFrontendBundle.message("presentation.permissions.full.access.tooltip"),
                                 SimpleTextAttributes.LINK_ATTRIBUTES) {
        ThinClientPermissionInteractionManager.askForPermissions(PermissionsRequestLevel.FULL_ACCESS, "ToolwindowContent")
      }
    }
  }
}
