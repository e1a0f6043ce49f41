package com.jetbrains.rd.platform.codeWithMe.util

// Keys with sizes, least recently used first; when the sizes add up past maxSize the oldest keys are dropped and
// the listeners get the dropped keys.
class SizeBoundedLRUCache<K>(private val maxSize: Int) {
  /**
   * The map is access ordered, so iteration starts at the least recently used key. A lookup also
   * counts as a use.
   */
  private val sizes = LinkedHashMap<K, Int>(16, 0.75f, true)
  private val listeners = mutableListOf<(List<K>) -> Unit>()
  private var totalSize = 0L

  fun addListener(listener: (List<K>) -> Unit) { listeners.add(listener) }

  @Synchronized
  operator fun contains(key: K): Boolean = sizes[key] != null

  fun putOrUpdate(key: K, size: Int) {
    val removed = ArrayList<K>()
    synchronized(this) {
      // Updating a key adds only the difference. For example, putting 3 over 5 subtracts 2.
      totalSize += size - (sizes.put(key, size) ?: 0)
      val oldest = sizes.entries.iterator()
      // With maxSize 10, a=4 and b=4, putting c=5 makes the total 13 and drops a, leaving 9.
      while (totalSize > maxSize && oldest.hasNext()) {
        val entry = oldest.next()
        // The key just put is never dropped, so a single key larger than maxSize stays and the
        // total stays above it.
        if (entry.key == key) continue
        totalSize -= entry.value
        removed.add(entry.key)
        oldest.remove()
      }
    }
    // Listeners run outside the lock, so they may call back into the cache.
    fireRemoved(removed)
  }

  fun forceClearCache() {
    // Listeners get every key there was.
    val removed = synchronized(this) { ArrayList(sizes.keys).also { sizes.clear(); totalSize = 0 } }
    fireRemoved(removed)
  }

  private fun fireRemoved(removed: List<K>) {
    if (removed.isNotEmpty()) listeners.forEach { it(removed) }
  }
}
