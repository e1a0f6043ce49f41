// Stand-in for the terminal plug-in's manager of a project's Terminal tool window: one tab per terminal widget, each
// made by the terminal runner.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TerminalToolWindowManager private constructor(private val project: Project) {
  val toolWindow = ToolWindow("Terminal")
  private val containers = CopyOnWriteArrayList<TerminalContainer>()

  val terminalWidgets: List<TerminalWidget> get() = containers.map { it.terminalWidget }

  /** Opens a terminal tab (named by the shell when no name is given); a focused one is selected and shown. */
  fun createShellWidget(workingDirectory: String?, tabName: String?, requestFocus: Boolean, deferSessionStartUntilUiShown: Boolean): TerminalWidget {
    val content = Content(tabName ?: "Local")
    val runner = DefaultTerminalRunnerFactory.getInstance().createLocalRunner(project)
    val widget = runner.createShellTerminalWidget(content, ShellStartupOptions(workingDirectory, null))
    content.component = widget.component
    containers += TerminalContainer(this, widget, content)
    toolWindow.contentManager.addContent(content)
    if (requestFocus) {
      toolWindow.contentManager.setSelectedContent(content)
      toolWindow.show()
    }
    return widget
  }

  fun getContainer(widget: TerminalWidget): TerminalContainer? = containers.firstOrNull { it.terminalWidget == widget }

  internal fun closed(container: TerminalContainer) {
    containers -= container
    if (toolWindow.contentManager.contents.isEmpty()) toolWindow.hide()
  }

  companion object {
    private val managers = WeakHashMap<Project, TerminalToolWindowManager>()

    @JvmStatic fun getInstance(project: Project): TerminalToolWindowManager =
      synchronized(managers) { managers.getOrPut(project) { TerminalToolWindowManager(project) } }
  }
}

/** A terminal tab: its widget and its content. */
class TerminalContainer(private val manager: TerminalToolWindowManager, val terminalWidget: TerminalWidget, val content: Content) {
  /** Closes the tab (its widget goes with it) and hides the tool window once it has no tabs. */
  fun closeAndHide() {
    manager.toolWindow.contentManager.removeContent(content, true)
    manager.closed(this)
  }
}
