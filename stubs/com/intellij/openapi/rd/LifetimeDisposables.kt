// Stand-in for the IDE's rd helper turning a lifetime into a Disposable.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "lifetimeToDisposable"): Disposable {
  val disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }
  onTermination { Disposer.dispose(disposable) }
  return disposable
}
