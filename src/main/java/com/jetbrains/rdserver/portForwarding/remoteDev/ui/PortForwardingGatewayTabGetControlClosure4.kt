package com.jetbrains.rdserver.portForwarding.remoteDev.ui

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder

internal object PortForwardingGatewayTabGetControlClosure4 : Function1<BeMarginsBuilder, BeMargin> {
  override fun invoke(it: BeMarginsBuilder): BeMargin {
    return it.margin(25, 25, 25, 25)
  }
}
