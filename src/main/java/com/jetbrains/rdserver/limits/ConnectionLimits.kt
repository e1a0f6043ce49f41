package com.jetbrains.rdserver.limits

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal

/** The plan's limit of guests in the project's session at once. It always holds: no setting lifts it. */
class ConnectionLimits {
  private val changed = Signal<Unit>()
  private var guests = 0

  fun limitsChanged(): ISource<Unit> = changed

  /** True when no more guests may join. */
  @Synchronized fun limitsExceeded(): Boolean = guests >= GUEST_LIMIT

  /**
   * Counts an accepted guest while [lifetime] lives. False, and not counted, when the limit is already reached:
   * the guest must then be turned away.
   */
  fun guestJoined(lifetime: Lifetime): Boolean {
    synchronized(this) {
      // A guest whose lifetime has already ended is not counted.
      if (!lifetime.isAlive || guests >= GUEST_LIMIT) return false
      guests++
    }
    // The count is given back when the guest's lifetime ends. E.g. with 3 guests, one leaving
    // brings it to 2 and lets one more join.
    lifetime.onTermination {
      synchronized(this) { guests-- }
      changed.fire(Unit)
    }
    // Fired outside the lock, so listeners don't run while holding it.
    changed.fire(Unit)
    return true
  }

  companion object {
    const val GUEST_LIMIT = 3

    fun getInstance(project: Project): ConnectionLimits = project.getService(ConnectionLimits::class.java)
  }
}
