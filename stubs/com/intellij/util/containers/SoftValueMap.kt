// Stand-in for the IDE's soft-value map: values are held by soft references and vanish when the memory is needed.
package com.intellij.util.containers

import java.lang.ref.SoftReference

class SoftValueMap<K, V : Any> : AbstractMutableMap<K, V>() {
  private val map = HashMap<K, SoftReference<V>>()

  override fun get(key: K): V? = map[key]?.get()
  override fun put(key: K, value: V): V? = map.put(key, SoftReference(value))?.get()
  override fun remove(key: K): V? = map.remove(key)?.get()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
    get() {
      map.values.removeIf { it.get() == null }
      return map.entries.associateTo(LinkedHashMap()) { it.key to it.value.get()!! }.entries
    }
}
