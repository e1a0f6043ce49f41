// Stand-in for the IDE's Disposer: disposing a parent disposes the children registered to it, last first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()

  @JvmStatic fun register(parent: Disposable, child: Disposable) {
    synchronized(children) { children.getOrPut(parent) { ArrayList() }.add(child) }
  }

  /**
   * Unlike the IDE's Disposer, a child disposed on its own stays listed under its parent here, so
   * it is disposed again with the parent.
   */
  @JvmStatic fun dispose(disposable: Disposable) {
    val nested = synchronized(children) { children.remove(disposable) }.orEmpty()
    for (child in nested.asReversed()) dispose(child)
    disposable.dispose()
  }
}
