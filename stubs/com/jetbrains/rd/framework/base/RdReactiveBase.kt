// Stand-in for the rd framework's reactive entity, in memory: tells its handlers whether the change they see was made
// on this side (a local change) or arrived from the other side.
package com.jetbrains.rd.framework.base

abstract class RdReactiveBase : RdBindableBase() {
  @Volatile var isLocalChange = false
    private set

  protected fun <T> localChange(action: () -> T): T {
    val previous = isLocalChange
    isLocalChange = true
    try {
      return action()
    } finally {
      isLocalChange = previous
    }
  }
}
