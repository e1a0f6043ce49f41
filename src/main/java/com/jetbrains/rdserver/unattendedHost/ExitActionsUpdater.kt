package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rd.ide.model.GatewayExitCustomizationInfo
import com.jetbrains.rdserver.unattendedHost.customization.GatewayExitCustomizationProvider

class ExitActionsUpdater(private val info: GatewayExitCustomizationInfo,
                         private val exitService: GatewayExitCustomizationProvider) {
  operator fun invoke(it: Unit) {
    info.primaryActionWillExit.set(exitService.primaryActionWillExit())
    info.secondaryActionWillExit.set(exitService.secondaryActionWillExit())
  }
}
