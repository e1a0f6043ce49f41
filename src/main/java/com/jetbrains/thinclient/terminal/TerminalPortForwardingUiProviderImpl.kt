package com.jetbrains.thinclient.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.jetbrains.codeWithMe.model.reworkedTerminalModel
import com.jetbrains.rd.util.threading.coroutines.nextValue
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingPanelWidget
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.block.reworked.TerminalPortForwardingUiProvider
import org.jetbrains.plugins.terminal.block.reworked.session.rpc.TerminalPortForwardingId

class TerminalPortForwardingUiProviderImpl(private val project: Project) : TerminalPortForwardingUiProvider {
  override suspend fun createComponent(id: TerminalPortForwardingId, disposable: Disposable): JComponent? {
    // The widget's lifetime ends when the given disposable is disposed.
    val lifetime = disposable.createLifetime()
    val frontendTerminalModel = project.getFrontendProjectSession().getProtocolModel().reworkedTerminalModel
    var portForwarding = frontendTerminalModel.portForwardingSessions[id.id]
    // The session may not have reached this client yet, so this suspends until an entry with the
    // same id is added.
    if (portForwarding == null) {
      portForwarding = frontendTerminalModel.portForwardingSessions.nextValue { it.key == id.id }.newValueOpt
    }
    // Null when the awaited change carries no new value; the caller then gets no component.
    return if (portForwarding != null) {
      ThinClientPortForwardingPanelWidget(project, lifetime, portForwarding)
    }
    else {
      thisLogger().warn("Failed to find port forwarding session for id: $id")
      null
    }
  }
}
