// Stand-in for the terminal plug-in's runners: a runner makes the widget of each new terminal tab; the runner comes
// from the DefaultTerminalRunnerFactory application service, which a plug-in provides in its plugin.xml
// (serviceInterface; the stand-in has no local shell runner of its own).
package org.jetbrains.plugins.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.terminal.ui.TerminalWidget

/** Where and how a terminal starts; a null command is the default shell. */
class ShellStartupOptions(val workingDirectory: String?, val shellCommand: List<String>?)

abstract class AbstractTerminalRunner(protected val project: Project) {
  val settingsProvider = JBTerminalSystemSettingsProvider()

  /** The widget of a new terminal, living until the parent is disposed. */
  abstract fun createShellTerminalWidget(parent: Disposable, startupOptions: ShellStartupOptions): TerminalWidget
}

abstract class DefaultTerminalRunnerFactory {
  abstract fun createLocalRunner(project: Project): AbstractTerminalRunner

  companion object {
    @JvmStatic fun getInstance(): DefaultTerminalRunnerFactory =
      ApplicationManager.getApplication().getService(DefaultTerminalRunnerFactory::class.java)
  }
}
