package com.jetbrains.rd.platform.codeWithMe.util

object ThreadUtil {
  private const val JOIN_TIMEOUT_MS = 5000L

  /** Interrupts [thread] (which unblocks interruptible channel reads) and waits a while for it to end. */
  fun gracefullyJoinThread(thread: Thread) {
    // A thread that joined itself would just wait out the whole timeout.
    if (thread === Thread.currentThread()) return
    thread.interrupt()
    try {
      // The wait gives up after 5 s, and the thread may still be running.
      thread.join(JOIN_TIMEOUT_MS)
    }
    catch (e: InterruptedException) {
      // The interrupt flag is restored so callers still see the interrupt.
      Thread.currentThread().interrupt()
    }
  }
}
