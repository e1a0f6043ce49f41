// Stand-in for the rd framework's bindable entity, in memory: an id of its own and named extensions made on demand.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.RdId
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass

abstract class RdBindableBase : IRdWireable {
  override val rdid: RdId = RdId(nextId.incrementAndGet())
  override val location: Any get() = "${javaClass.simpleName}#${rdid.hash}"

  private val extensions = HashMap<String, Any>()

  /** The extension of that name, made by [create] on first request; none while [create] has none to give. */
  fun <T : Any> getOrCreateExtension(name: String, clazz: KClass<T>, create: () -> T?): T? = synchronized(extensions) {
    clazz.java.cast(extensions[name] ?: create()?.also { extensions[name] = it })
  }

  private companion object {
    val nextId = AtomicLong()
  }
}
