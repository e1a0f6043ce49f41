// Stand-in for the terminal plug-in's New Tab action: opens a terminal tab in the project's Terminal tool window.
package org.jetbrains.plugins.terminal.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

open class TerminalNewTabAction : AnAction("New Tab"), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    TerminalToolWindowManager.getInstance(project).createShellWidget(null, null, true, true)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  companion object {
    const val ACTION_ID = "Terminal.NewTab"
  }
}
