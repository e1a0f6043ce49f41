// Stand-in for the rd framework's map helpers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Puts the entry while the lifetime lives; the key must not be there already. */
fun <K, V> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  if (!lifetime.isAlive) return
  require(key !in this) { "$key is already in the map" }
  put(key, value)
  lifetime.onTermination { remove(key) }
}
