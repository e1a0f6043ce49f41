package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder

internal class PortForwardingGatewayTabGetControlClosure3(
    private val toolbar: BeToolbar,
    private val cancelButton: BeButton,
    private val saveButton: BeButton
) : Function1<VerticalGridBuilder, Unit> {
  override fun invoke(it: VerticalGridBuilder) {
    it.row(BeSizingType.Fill) {
      PortForwardingGatewayTabGetControlClosure3x1(toolbar)()
    }
    it.row {
      PortForwardingGatewayTabGetControlClosure3x2(cancelButton, saveButton)()
    }
  }
}
