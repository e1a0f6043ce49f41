package com.jetbrains.rdserver.unattendedHost.customization.controlCenter

import java.net.InetAddress

/** What the Gateway's control centre shows of this host: its short and its full host name. */
interface GatewayControlCenterProvider {
  /**
   * The first label of the full name: "ide1.lab.local" gives "ide1". A name without dots comes
   * back whole.
   */
  fun getHostnameShort(): String = getHostnameLong().substringBefore('.')

  fun getHostnameLong(): String = InetAddress.getLocalHost().canonicalHostName
}
