package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import com.jetbrains.rd.util.reactive.Property

/** The host's details the Gateway's control centre shows: its short and full host names. */
class GatewayAdditionalInfo {
  /**
   * Both start as null until a name is set, so readers must allow for null.
   */
  val hostnameShort = Property<String?>(null)
  val hostnameLong = Property<String?>(null)
}
