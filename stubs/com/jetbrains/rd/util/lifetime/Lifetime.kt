// Stand-in for the rd framework's lifetimes: a scope that runs its termination actions, nested ones first, once.
package com.jetbrains.rd.util.lifetime

abstract class Lifetime {
  abstract val isAlive: Boolean

  abstract fun onTermination(action: () -> Unit)

  /** Runs the action when the lifetime ends, if it still lives; false (and the action not run) if it has ended. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean {
    if (!isAlive) return false
    onTermination(action)
    return true
  }

  /** Runs [opening], and [terminationAction] when the lifetime ends; nothing (null) if it has ended already. */
  fun <T> bracketIfAlive(opening: () -> T, terminationAction: () -> Unit): T? {
    if (!isAlive) return null
    val result = opening()
    if (!onTerminationIfAlive(terminationAction)) terminationAction()
    return result
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested ->
    if (isAlive) onTermination { nested.terminate() } else nested.terminate()
  }

  companion object {
    val Eternal: Lifetime = LifetimeDefinition()
    val eternal: Lifetime @JvmName("getEternalLifetime") get() = Eternal
  }
}

val Lifetime.isNotAlive: Boolean get() = !isAlive

/** For a lifetime that may be missing (a plain `lifetime.isAlive` is the member). */
val Lifetime?.isAlive: Boolean get() = this != null && this.isAlive

class LifetimeDefinition : Lifetime() {
  private val actions = ArrayList<() -> Unit>()
  @Volatile private var alive = true

  override val isAlive: Boolean get() = alive

  val lifetime: Lifetime get() = this

  override fun onTermination(action: () -> Unit) {
    synchronized(actions) { if (alive) { actions += action; return } }
    action()
  }

  fun terminate() {
    val toRun = synchronized(actions) {
      if (!alive) return
      alive = false
      actions.toList().also { actions.clear() }
    }
    for (action in toRun.asReversed()) action()
  }
}

/** One lifetime at a time: the next one starts when the current one ends. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  @Synchronized fun next(): LifetimeDefinition {
    terminateCurrent()
    return parent.createNested().also { current = it }
  }

  @Synchronized fun terminateCurrent() {
    current?.terminate()
    current = null
  }
}
