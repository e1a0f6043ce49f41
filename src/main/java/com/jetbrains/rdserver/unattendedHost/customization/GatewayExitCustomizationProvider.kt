package com.jetbrains.rdserver.unattendedHost.customization

/** Whether the Gateway's primary and secondary exit actions end this host (else they only disconnect the client). */
interface GatewayExitCustomizationProvider {
  /**
   * Each action is asked separately, so the two answers may differ.
   */
  fun primaryActionWillExit(): Boolean

  fun secondaryActionWillExit(): Boolean
}
