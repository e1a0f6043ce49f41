package com.jetbrains.rd.ide.model

import java.util.concurrent.ConcurrentHashMap

/** The protocol model of the project the host shares: its parts (extensions) by name, each made on first use. */
class Solution {
  private val extensions = ConcurrentHashMap<String, Any>()

  /**
   * computeIfAbsent runs create at most once per name; a caller asking for another type fails at
   * its own cast.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getOrCreateExtension(name: String, create: () -> T): T = extensions.computeIfAbsent(name) { create() } as T
}
