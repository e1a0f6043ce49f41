package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortState
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.ui.bedsl.dsl.TreeGridActionData
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.toProtocolModel
import portForwarding.remoteDev.ui.ForwardedPortUiData
import javax.swing.Icon

class PortForwardingGatewayTabSubscribeOnPortChangesClosure2(
  private val gatewayTab: PortForwardingGatewayTab,
  private val lifetime: Lifetime,
  private val state: PortForwardingGatewayTab.PortForwardingTabState,
  private val tableData: TreeGridActionData<ForwardedPortUiData>,
) : PerClientPortListener {

  override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    checkNotYetForwardedPort(port)
    val existingTableItem = findForwardedPortInTable(port)
    if (existingTableItem == null) {
      val portUiData = ForwardedPortUiData.from(port, lifetime)
      gatewayTab.linkUiAndBackendPort(port, portUiData, state)
      tableData.collection.add(portUiData)
      state.hasPorts.set(true)

      // Unsaved changes are cleared only when every row matches its backend port
      val allSynced = tableData.collection
        .map { item -> item.isSyncedWithBackendPort.value }
        .all { value -> value }
      if (!allSynced) {
        return
      }
      else {
        state.hasUnsavedChanges.set(false)
      }
    }
    else {
      with(existingTableItem) {
        status.set(ForwardedPortUiData.calculateIcon(port))
        tooltip.set(ForwardedPortUiData.calculateTooltip(port))
      }
      state.hasPorts.set(true)
      gatewayTab.linkUiAndBackendPort(port, existingTableItem, state)
    }
  }

  override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    state.uiToBackendPortMapping.removeIf(PortForwardingGatewayTabSubscribeOnPortChangesPortRemovedClosure2x1(port))
    state.uiToPresentationPortMapping.removeIf(PortForwardingGatewayTabSubscribeOnPortChangesPortRemovedClosure2x2(port))

    val tableEntries = tableData.collection
    tableEntries.removeIf(PortForwardingGatewayTabSubscribeOnPortChangesPortRemovedClosure2x3(port))
    state.hasPorts.set(tableEntries.isNotEmpty())
  }

  override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    findForwardedPortInTable(port)?.name?.set(newName ?: "")
  }

  override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    findForwardedPortInTable(port)?.description?.set(newDescription ?: "")
  }

  override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    findForwardedPortInTable(port)?.status?.set(newIcon?.toProtocolModel())
  }

  override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    findForwardedPortInTable(port)?.tooltip?.set(newTooltip)
  }

  override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    findForwardedPortInTable(port)?.isReadOnly?.set(true)
  }

  override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    findForwardedPortInTable(port)?.forwardingUrl?.set(newUrl)
  }

  override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ClientPortState) {
    if (gatewayTab.isNonUserTcpPort(port)) {
      return
    }
    val entry = findForwardedPortInTable(port)
    val updatedIcon = ForwardedPortUiData.calculateIcon(port)
    val updatedTooltip = ForwardedPortUiData.calculateTooltip(port)
    entry?.status?.set(updatedIcon)
    entry?.tooltip?.set(updatedTooltip)
    if (newState is ClientPortState.Assigned) {
      val url = ForwardedPortUiData.convertStateToText(newState)
      entry?.forwardingUrl?.set(url)
    }
  }

  private fun findForwardedPortInTable(port: ForwardedPort): ForwardedPortUiData? {
    return tableData.collection
      .find { it.isTheSamePort(port) }
  }

  private fun checkNotYetForwardedPort(port: ForwardedPort) {
    val notYetForwardedPortTableItem = state.uiToPresentationPortMapping.find { (_, presentationPort) ->
      presentationPort.myHostPort.text.value == port.hostPortNumber.toString()
    }
    if (notYetForwardedPortTableItem != null) {
      state.uiToPresentationPortMapping.remove(notYetForwardedPortTableItem)
      tableData.collection.remove(notYetForwardedPortTableItem.first)
    }
  }
}
