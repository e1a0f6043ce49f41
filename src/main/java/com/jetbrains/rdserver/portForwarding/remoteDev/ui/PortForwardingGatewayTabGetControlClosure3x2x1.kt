package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.ui.bedsl.dsl.HorizontalGridBuilder

internal class PortForwardingGatewayTabGetControlClosure3x2x1(
    private val cancelButton: BeButton,
    private val saveButton: BeButton
) : Function1<HorizontalGridBuilder, Unit> {
  override fun invoke(it: HorizontalGridBuilder) {
    it.column {
      PortForwardingGatewayTabGetControlClosure3x2x1x1(cancelButton)()
    }
    it.column {
      PortForwardingGatewayTabGetControlClosure3x2x1x2(saveButton)()
    }
  }
}
