// Stand-in for the IDE's shared executors.
package com.intellij.util.concurrency

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AppExecutorUtil {
  private val scheduledExecutor: ScheduledExecutorService = Executors.newScheduledThreadPool(1) { runnable ->
    Thread(runnable, "AppScheduledExecutorService").apply { isDaemon = true }
  }

  /** The application's scheduler; its tasks run on a daemon thread. */
  @JvmStatic
  fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduledExecutor
}
