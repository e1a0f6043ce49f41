package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property

/** The client's exit buttons: whether each ends the host. */
class GatewayExitCustomizationInfo {
  /**
   * Both start false, so neither button ends the host unless it is set.
   */
  val primaryActionWillExit = Property(false)
  val secondaryActionWillExit = Property(false)
}
