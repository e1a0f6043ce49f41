// Stand-in for the IDE's lazy iterable: filtered views of a sequence, read on demand.
package com.intellij.util.containers

import com.intellij.openapi.util.Condition

class JBIterable<E> private constructor(private val items: Sequence<E>) : Iterable<E> {
  override fun iterator(): Iterator<E> = items.iterator()

  fun <T> filter(type: Class<T>): JBIterable<T> = JBIterable(items.filter { type.isInstance(it) }.map { type.cast(it) })

  fun filter(condition: Condition<in E>): JBIterable<E> = JBIterable(items.filter { condition.value(it) })

  fun first(): E? = items.firstOrNull()

  companion object {
    @JvmStatic fun <E> from(items: Sequence<E>): JBIterable<E> = JBIterable(items)
  }
}
