package com.jetbrains.rd.platform.codeWithMe.protocol.wire

import java.util.concurrent.ScheduledFuture

/** Stops the counter's speed updates. */
internal class WireStatsCounterImplClosure(private val future: ScheduledFuture<*>) : () -> Unit {
  override fun invoke() {
    // Passing false lets a speed update that is already running finish instead of interrupting it.
    future.cancel(false)
  }
}
