package com.jetbrains.rd.platform.codeWithMe.protocol.transport.stats

import java.util.concurrent.atomic.AtomicLong

/** Bytes sent and received, and the speeds (bytes per second) since the last [updateSpeeds]. */
class TransportStatisticsData {
  private val sent = AtomicLong()
  private val received = AtomicLong()
  private var lastSent = 0L
  private var lastReceived = 0L
  private var lastUpdateNanos = System.nanoTime()

  val sentBytes: Long get() = sent.get()
  val receivedBytes: Long get() = received.get()

  @Volatile var sendSpeed: Long = 0L
    private set
  @Volatile var receiveSpeed: Long = 0L
    private set

  fun logSend(numBytes: Long) {
    sent.addAndGet(numBytes)
  }

  fun logReceive(numBytes: Long) {
    received.addAndGet(numBytes)
  }

  @Synchronized
  fun updateSpeeds() {
    val now = System.nanoTime()
    // This is at least 1 ns, so two calls in the same nanosecond cannot divide by zero.
    val elapsedNanos = (now - lastUpdateNanos).coerceAtLeast(1L)
    val sentNow = sent.get()
    val receivedNow = received.get()
    // Speeds are in bytes per second. For example, 5000 bytes sent over 0.5 s gives 5000 * 1e9 /
    // 5e8 = 10000.
    sendSpeed = (sentNow - lastSent) * 1_000_000_000L / elapsedNanos
    receiveSpeed = (receivedNow - lastReceived) * 1_000_000_000L / elapsedNanos
    lastSent = sentNow
    lastReceived = receivedNow
    lastUpdateNanos = now
  }
}
