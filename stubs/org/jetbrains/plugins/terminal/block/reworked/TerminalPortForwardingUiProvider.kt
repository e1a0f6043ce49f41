// Stand-in for the terminal plug-in's provider of the port-forwarding panel of a terminal session, a project service
// a plug-in provides in its plugin.xml (serviceInterface).
package org.jetbrains.plugins.terminal.block.reworked

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.block.reworked.session.rpc.TerminalPortForwardingId

interface TerminalPortForwardingUiProvider {
  /** The panel for the session's port forwarding, living until the disposable is disposed; null when there is none. */
  suspend fun createComponent(id: TerminalPortForwardingId, disposable: Disposable): JComponent?

  companion object {
    @JvmStatic fun getInstance(project: Project): TerminalPortForwardingUiProvider =
      project.getService(TerminalPortForwardingUiProvider::class.java)
  }
}
