package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayAdditionalInfo
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayControlCenterProvider

class ControlCenterStateSetter(private val additionalInfo: GatewayAdditionalInfo, private val controlCenter: GatewayControlCenterProvider) {
  fun run() {
    with(additionalInfo) {
      hostnameShort.set(controlCenter.getHostnameShort())
      hostnameLong.set(controlCenter.getHostnameLong())
    }
  }
}
