// Stand-in for the IDE's container factory.
package com.intellij.util.containers

import java.util.concurrent.CopyOnWriteArrayList

object ContainerUtil {
  /** A list that may be changed while others iterate it. */
  @JvmStatic
  fun <T> createConcurrentList(): MutableList<T> = CopyOnWriteArrayList()

  @JvmStatic
  fun <K, V : Any> createSoftValueMap(): MutableMap<K, V> = SoftValueMap()
}
