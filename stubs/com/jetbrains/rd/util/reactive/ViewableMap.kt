// Stand-in for the rd framework's viewable maps, in memory: a map that tells its advisers of each added, replaced and
// removed entry while each adviser's lifetime lives.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

interface IViewableMap<K, V> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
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

  /** Handles each entry with a lifetime that ends when the entry is replaced or removed, or the lifetime ends. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val entries = HashMap<K, LifetimeDefinition>()
    advise(lifetime) { event ->
      entries.remove(event.key)?.terminate()
      val value = when (event) {
        is Event.Add -> event.newValue
        is Event.Update -> event.newValue
        is Event.Remove -> return@advise
      }
      handler(lifetime.createNested().also { entries[event.key] = it }, event.key, value)
    }
  }
}

interface IMutableViewableMap<K, V> : IViewableMap<K, V>, MutableMap<K, V> {
  /** True while a change is being told to the advisers. */
  val changing: Boolean
}

/** Advising a map handles each present entry as added, then each change. */
class ViewableMap<K, V> private constructor(private val items: MutableMap<K, V>) : IMutableViewableMap<K, V>, MutableMap<K, V> by items {
  constructor() : this(LinkedHashMap<K, V>())

  private val changes = Signal<IViewableMap.Event<K, V>>()

  @Volatile override var changing = false
    private set

  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    changes.advise(lifetime, handler)
    items.entries.toList().forEach { (key, value) -> handler(IViewableMap.Event.Add(key, value)) }
  }

  private fun fire(event: IViewableMap.Event<K, V>) {
    changing = true
    try {
      changes.fire(event)
    } finally {
      changing = false
    }
  }

  override fun put(key: K, value: V): V? {
    val had = items.containsKey(key)
    val old = items.put(key, value)
    @Suppress("UNCHECKED_CAST")
    when {
      !had -> fire(IViewableMap.Event.Add(key, value))
      old != value -> fire(IViewableMap.Event.Update(key, old as V, value))
    }
    return old
  }

  override fun putAll(from: Map<out K, V>) = from.forEach { (key, value) -> put(key, value) }

  override fun remove(key: K): V? {
    if (!items.containsKey(key)) return null
    @Suppress("UNCHECKED_CAST")
    val old = items.remove(key) as V
    fire(IViewableMap.Event.Remove(key, old))
    return old
  }

  override fun clear() = items.keys.toList().forEach { remove(it) }

  override fun toString() = items.toString()
}
