// Stand-in for the terminal plug-in's runners: a runner makes the widget of each new terminal tab; the runner comes
// from the DefaultTerminalRunnerFactory application service, which a plug-in provides in its plugin.xml
// (serviceInterface). The plug-in's own local runner shows a plain shell widget: the stand-in starts no shell.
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

open class DefaultTerminalRunnerFactory {
  open fun createLocalRunner(project: Project): AbstractTerminalRunner = object : AbstractTerminalRunner(project) {
    // startupOptions is ignored here, since no shell starts.
    override fun createShellTerminalWidget(parent: Disposable, startupOptions: ShellStartupOptions): TerminalWidget =
      ShellTerminalWidget(project, settingsProvider, parent).asNewWidget()
  }

  companion object {
    @JvmStatic fun getInstance(): DefaultTerminalRunnerFactory =
      ApplicationManager.getApplication().getService(DefaultTerminalRunnerFactory::class.java)
  }
}
