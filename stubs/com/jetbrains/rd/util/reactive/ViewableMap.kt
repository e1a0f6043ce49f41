// Stand-in for the rd framework's viewable maps, in memory: advising one handles each present entry as added, then
// each change; viewing one gives each entry a lifetime that ends when the entry is removed or replaced.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface IViewableMap<K : Any, V : Any> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
  sealed class Event<K, V>(val key: K) {
    class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
    class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
    class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)

    /** The entry's value after the change, null when it was removed. */
    val newValueOpt: V? get() = when (this) {
      is Add -> newValue
      is Update -> newValue
      is Remove -> null
    }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit)
}

interface IMutableViewableMap<K : Any, V : Any> : IViewableMap<K, V>, MutableMap<K, V>

class ViewableMap<K : Any, V : Any> private constructor(private val items: MutableMap<K, V>) : IMutableViewableMap<K, V>, MutableMap<K, V> by items {
  constructor() : this(LinkedHashMap<K, V>())

  private val changes = Signal<IViewableMap.Event<K, V>>()

  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    changes.advise(lifetime, handler)
    synchronized(items) { items.entries.map { IViewableMap.Event.Add(it.key, it.value) } }.forEach(handler)
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val entryLifetimes = HashMap<K, LifetimeDefinition>()
    advise(lifetime) { event ->
      synchronized(entryLifetimes) { entryLifetimes.remove(event.key) }?.terminate()
      val value = event.newValueOpt ?: return@advise
      val entryLifetime = lifetime.createNested()
      synchronized(entryLifetimes) { entryLifetimes[event.key] = entryLifetime }
      handler(entryLifetime, event.key, value)
    }
  }

  override operator fun get(key: K): V? = synchronized(items) { items[key] }

  override fun put(key: K, value: V): V? {
    val old = synchronized(items) { items.put(key, value) }
    if (old !== value) changes.fire(if (old == null) IViewableMap.Event.Add(key, value) else IViewableMap.Event.Update(key, old, value))
    return old
  }

  override fun remove(key: K): V? {
    val old = synchronized(items) { items.remove(key) } ?: return null
    changes.fire(IViewableMap.Event.Remove(key, old))
    return old
  }

  override fun putAll(from: Map<out K, V>) = from.forEach { (key, value) -> put(key, value) }

  override fun clear() = synchronized(items) { items.keys.toList() }.forEach { remove(it) }

  override fun toString() = synchronized(items) { items.toString() }
}
