// Stand-in for the IDE's MergingUpdateQueue: updates queued within the merging span run once (equal updates merged)
// on the UI thread; nothing runs after its parent is disposed.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent
import javax.swing.Timer

abstract class Update(private val identity: Any) : Runnable {
  override fun equals(other: Any?) = other is Update && other.identity == identity
  override fun hashCode() = identity.hashCode()

  companion object {
    fun create(identity: Any, runnable: Runnable): Update = object : Update(identity) {
      override fun run() = runnable.run()
    }
  }
}

/**
 * Ignores isActive and modalityStateComponent; the IDE's queue holds updates while inactive or
 * while that component is hidden.
 */
class MergingUpdateQueue(private val name: String, mergingTimeSpan: Int, isActive: Boolean,
                         modalityStateComponent: JComponent?, parent: Disposable?) : Disposable {
  private val pending = LinkedHashSet<Update>()
  private val timer = Timer(mergingTimeSpan) { flush() }.apply { isRepeats = false }

  init {
    if (parent != null) Disposer.register(parent, this)
  }

  fun queue(update: Update) {
    synchronized(pending) { pending.remove(update); pending.add(update) }
    timer.restart()
  }

  private fun flush() {
    val updates = synchronized(pending) { pending.toList().also { pending.clear() } }
    updates.forEach { it.run() }
  }

  override fun dispose() {
    timer.stop()
    synchronized(pending) { pending.clear() }
  }

  override fun toString() = name
}
