// Stand-in for the rd framework's collection helpers.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds the value while the lifetime lives; it must not be there already. */
fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  if (!lifetime.isAlive) return
  require(value !in this) { "$value is already in the collection" }
  add(value)
  lifetime.onTermination { remove(value) }
}
