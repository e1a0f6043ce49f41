// Stand-in for the rd framework's optional property: a property that may have no value yet; advising it handles
// the value once there is one, then each change.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

class OptProperty<T : Any> : IOptProperty<T> {
  override val change = Signal<T>()

  @Volatile override var valueOrNull: T? = null
    private set

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    change.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

val <T : Any> IOptPropertyView<T>.hasValue: Boolean get() = valueOrNull != null

/** Handles each value with a lifetime of its own, which ends when the next value comes or [lifetime] ends. */
fun <T : Any> IOptPropertyView<T>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  val values = SequentialLifetimes(lifetime)
  advise(lifetime) { handler(values.next(), it) }
}
