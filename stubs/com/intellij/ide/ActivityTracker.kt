// Stand-in for the IDE's activity tracker: counts user activity (so that actions update).
package com.intellij.ide

import java.util.concurrent.atomic.AtomicInteger

class ActivityTracker private constructor() {
  private val counter = AtomicInteger()
  val count: Int get() = counter.get()

  fun inc() { counter.incrementAndGet() }

  companion object {
    private val instance = ActivityTracker()
    @JvmStatic fun getInstance(): ActivityTracker = instance
  }
}
