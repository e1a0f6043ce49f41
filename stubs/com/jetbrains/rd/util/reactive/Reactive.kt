// Stand-in for the rd framework's reactive primitives, in memory: signals, properties and viewable lists that
// notify their advisers while each adviser's lifetime lives.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

class Signal<T> : ISignal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) {
    for (handler in handlers) handler(value)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers += handler
    lifetime.onTermination { handlers -= handler }
  }
}

fun ISignal<Unit>.fire() = fire(Unit)

/** Handles the first value only. */
fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val once = lifetime.createNested()
  advise(once) { once.terminate(); handler(it) }
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) { value = newValue }
}

/** Advising a property handles its current value, then each change. */
class Property<T>(initial: T) : IProperty<T> {
  override val change = Signal<T>()

  @Volatile override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      change.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

/** Sets the value while the lifetime lives, then puts the old one back. */
fun <T> IProperty<T>.setValue(lifetime: Lifetime, newValue: T) {
  val old = value
  value = newValue
  lifetime.onTermination { value = old }
}

enum class AddRemove { Add, Remove }

interface IViewableList<T> : List<T>, ISource<IViewableList.Event<T>> {
  sealed class Event<T>(val index: Int) {
    class Add<T>(index: Int, val newValue: T) : Event<T>(index)
    class Update<T>(index: Int, val oldValue: T, val newValue: T) : Event<T>(index)
    class Remove<T>(index: Int, val oldValue: T) : Event<T>(index)
  }
}

interface IMutableViewableList<T> : IViewableList<T>, MutableList<T>

/** Advising a list handles each present element as added, then each change. */
class ViewableList<T> private constructor(private val items: MutableList<T>) : IMutableViewableList<T>, MutableList<T> by items {
  constructor() : this(CopyOnWriteArrayList<T>())

  private val changes = Signal<IViewableList.Event<T>>()

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    changes.advise(lifetime, handler)
    items.forEachIndexed { index, item -> handler(IViewableList.Event.Add(index, item)) }
  }

  override fun add(element: T): Boolean {
    add(items.size, element)
    return true
  }

  override fun add(index: Int, element: T) {
    items.add(index, element)
    changes.fire(IViewableList.Event.Add(index, element))
  }

  override fun set(index: Int, element: T): T = items.set(index, element).also { changes.fire(IViewableList.Event.Update(index, it, element)) }

  override fun removeAt(index: Int): T = items.removeAt(index).also { changes.fire(IViewableList.Event.Remove(index, it)) }

  override fun remove(element: T): Boolean {
    val index = items.indexOf(element)
    if (index < 0) return false
    removeAt(index)
    return true
  }

  override fun clear() {
    while (items.isNotEmpty()) removeAt(items.size - 1)
  }

  override fun toString() = items.toString()
}

/** Keeps the target holding the converted elements of this list. */
fun <T, R> IViewableList<T>.flowInto(lifetime: Lifetime, target: MutableList<R>, converter: (T) -> R) {
  advise(lifetime) { event ->
    when (event) {
      is IViewableList.Event.Add -> target.add(event.index, converter(event.newValue))
      is IViewableList.Event.Update -> target[event.index] = converter(event.newValue)
      is IViewableList.Event.Remove -> target.removeAt(event.index)
    }
  }
}
