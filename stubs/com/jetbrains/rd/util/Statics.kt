// Stand-in for the rd framework's Statics: a stack of process-wide values per type.
package com.jetbrains.rd.util

import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

class Statics<T : Any> private constructor() {
  private val stack = ArrayList<T>()

  fun get(): T? = synchronized(stack) { stack.lastOrNull() }

  fun push(value: T): Closeable {
    synchronized(stack) { stack.add(value) }
    return Closeable { synchronized(stack) { stack.remove(value) } }
  }

  companion object {
    private val all = ConcurrentHashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(kclass: KClass<T>): Statics<T> = all.getOrPut(kclass) { Statics<T>() } as Statics<T>
  }
}
