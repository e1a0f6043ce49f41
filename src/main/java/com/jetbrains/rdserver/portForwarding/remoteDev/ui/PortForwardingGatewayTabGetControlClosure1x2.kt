package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rdserver.portForwarding.PerProjectPortForwardingPersistentManager
import portForwarding.remoteDev.ui.ForwardedPortUiData

internal class PortForwardingGatewayTabGetControlClosure1x2(
    private val tab: PortForwardingGatewayTab,
    private val toolbar: BeToolbar,
    private val state: PortForwardingGatewayTab.PortForwardingTabState,
    private val perClientPortForwardingManager: PerClientPortForwardingManager,
    private val project: Project
) :
    Function1<Int, Unit> {
  override fun invoke(it: Int) {
    val data = tab.getTableData(toolbar).collection[it] as ForwardedPortUiData
    state.uiToPresentationPortMapping.removeIf { (uiData, _) -> uiData == data }

    val port = tab.findForwardedPort(state, data) ?: return
    perClientPortForwardingManager.removePort(port)
    PerProjectPortForwardingPersistentManager.getInstance(project).removeProjectPort(port)
  }
}
