package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.jetbrains.codeWithMe.model.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

/** Opens one kind of transport to the other side. */
interface TransportCreator {
  val transportType: TransportType
  val name: String

  /** Connects; the transport lives in a lifetime nested in [lifetime]. Throws when it cannot connect. */
  suspend fun createTransport(lifetime: Lifetime): TransportInfo
}

/**
 * Must cover every transport type, so a new type needs a name here.
 */
fun TransportType.presentableName(): String = when (this) {
  TransportType.DirectTcp -> "direct TCP"
}
