package com.jetbrains.rd.platform.codeWithMe

import com.intellij.openapi.components.Service
import java.util.WeakHashMap

/** Gives each object of the project a number of its own, the same one each time, from any thread. */
@Service(Service.Level.PROJECT)
class ThreadSafeIdHolder {
  private val ids = WeakHashMap<Any, Int>()
  private var lastId = 0

  /**
   * Ids start at 1 and are never reused. Keys are matched by equals, so equal objects share an id,
   * and a collected key's entry goes away.
   */
  fun getId(value: Any): Int = synchronized(ids) { ids.getOrPut(value) { ++lastId } }
}
