// Stand-in for the IDE's idle tracker: the time of the last user activity.
package com.intellij.ide

import com.intellij.openapi.components.Service

@Service
class IdleTracker {
  @Volatile var lastActivity: Long = System.currentTimeMillis()
    private set

  fun restartIdleTimer() { lastActivity = System.currentTimeMillis() }
}
