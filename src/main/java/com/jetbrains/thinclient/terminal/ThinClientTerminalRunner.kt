package com.jetbrains.thinclient.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.ui.TerminalWidget
import com.jetbrains.codeWithMe.model.RdTerminalSession
import com.jetbrains.rdclient.client.FrontendProjectSession
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.jetbrains.plugins.terminal.AbstractTerminalRunner
import org.jetbrains.plugins.terminal.DefaultTerminalRunnerFactory
import org.jetbrains.plugins.terminal.JBTerminalSystemSettingsProvider
import org.jetbrains.plugins.terminal.ShellStartupOptions
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalContainer
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/** The client's terminal tabs come from [ThinClientTerminalRunner]; the host's are the terminal plug-in's own. */
internal class ThinClientTerminalRunnerFactory : DefaultTerminalRunnerFactory() {
  /**
   * Outside the thin client, the plug-in's default local runner is kept unchanged.
   */
  override fun createLocalRunner(project: Project): AbstractTerminalRunner =
    if (FrontendProjectSession.isFrontend) ThinClientTerminalRunner(project) else super.createLocalRunner(project)
}

/**
 * Each client terminal tab shows a terminal session on the host: a shared host session (working directory
 * "SessionId#<id>") or the host tab followed, which need read access, or a new session, which needs full access.
 * Without that access the tab is a [NoAccessTab].
 */
internal class ThinClientTerminalRunner(project: Project) : AbstractTerminalRunner(project) {
  override fun createShellTerminalWidget(parent: Disposable, startupOptions: ShellStartupOptions): TerminalWidget {
    val directory = startupOptions.workingDirectory
    val permissions = ThinClientPermissionHost.getInstance()
    // A directory naming a shared host session, or the follow marker, only views an existing host
    // tab. Anything else starts a new shell on the host.
    val viewsHostTab = ThinClientTerminalHost.isRemoteDirectory(directory) || directory == ThinClientTerminalHost.followPrivateTerminalDir
    // Access is checked once, here, when the tab is created.
    if (!(if (viewsHostTab) permissions.hasReadAccessToTerminal() else permissions.hasFullAccessToTerminal())) {
      // The tab still opens, without a host session, so findNoAccessTab can find it later.
      return NoAccessTab(project, settingsProvider, parent).asNewWidget()
    }
    // The session's lifetime comes from the tab's disposable, so disposing the tab ends it.
    val session = ThinClientTerminalHost.getInstance(project).getOrCreate(parent.createLifetime(), directory, startupOptions.shellCommand)
    return ThinClientTerminalWidget(project, settingsProvider, parent, session).asNewWidget()
  }
}

/** A client terminal tab showing a terminal session on the host. */
class ThinClientTerminalWidget(project: Project, settingsProvider: JBTerminalSystemSettingsProvider, parent: Disposable,
                               val session: RdTerminalSession) : ShellTerminalWidget(project, settingsProvider, parent)

/** The Terminal tool window's tab that tells the guest it has no access, if there is one. */
internal fun findNoAccessTab(manager: TerminalToolWindowManager): TerminalContainer? =
  manager.terminalWidgets.firstOrNull { JBTerminalWidget.asJediTermWidget(it) is NoAccessTab }?.let { manager.getContainer(it) }
