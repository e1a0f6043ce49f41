package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.ui.bedsl.dsl.BeTableAction
import com.jetbrains.rd.ui.bedsl.dsl.BeTableAddAction
import com.jetbrains.rd.ui.bedsl.dsl.BeToolbarBuilder
import com.jetbrains.rd.util.lifetime.Lifetime

internal class PortForwardingGatewayTabGetControlClosure(
    private val state: PortForwardingGatewayTab.PortForwardingTabState,
    private val lifetime: Lifetime,
    private val tab: PortForwardingGatewayTab,
    private val toolbar: BeToolbar,
    private val perClientPortForwardingManager: PerClientPortForwardingManager,
    private val project: Project
) :
    Function1<BeToolbarBuilder, Unit> {
  override fun invoke(it: BeToolbarBuilder) {
    it.buttonWithAction(BeTableAddAction.ADD, PortForwardingGatewayTabGetControlClosure1x1(state, lifetime))

    it.buttonWithAction(BeTableAction.REMOVE, PortForwardingGatewayTabGetControlClosure1x2(
        tab, toolbar, state, perClientPortForwardingManager, project
    ))
  }
}
