// Stand-in for the IDE's request telemetry: the client's timestamp of a request, moved on by the time the host spent on it.
package com.intellij.remoteDev.tracing

class RequestTelemetryData(private val timestamp: Long) {
  private val received = System.currentTimeMillis()

  fun deltaAdjustedTime(): Long = timestamp + (System.currentTimeMillis() - received)
}
