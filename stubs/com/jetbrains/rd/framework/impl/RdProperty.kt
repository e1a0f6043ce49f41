// Stand-in for the rd framework's protocol property, in memory: set here, it is a local change; a value from the
// other side comes in by onWireReceived (the stand-in has no wire: the other side's code calls it).
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.base.RdReactiveBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Property

class RdProperty<T>(initial: T) : RdReactiveBase(), IProperty<T> {
  private val property = Property(initial)

  override val change: ISource<T> get() = property.change

  override var value: T
    get() = property.value
    set(newValue) = localChange { property.value = newValue }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime, handler)

  /** The other side set [value]. */
  fun onWireReceived(value: T) { property.value = value }
}
