package com.jetbrains.rd.platform.codeWithMe.settings.timeouts

import java.time.Duration

/** How long a guest waits for transports. */
class TransportTimeouts(private val firstConnectedTransport: Duration, private val transportAcceptance: Duration) {
  /** The whole race of the transport creators. */
  fun firstConnectedTransportTimeout(): Duration = firstConnectedTransport

  /** The other side's answer to one transport's index. */
  fun transportAcceptanceTimeout(): Duration = transportAcceptance

  companion object {
    /**
     * The field is volatile, so a replaced set is seen by every thread. Defaults are 30 s for the
     * race and 10 s per acceptance.
     */
    @Volatile
    var current: TransportTimeouts = TransportTimeouts(Duration.ofSeconds(30), Duration.ofSeconds(10))
  }
}
