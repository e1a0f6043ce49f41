// Stand-in for the IDE's message bus: topics whose publisher calls each subscriber of the topic in turn.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(parentDisposable: Disposable): MessageBusConnection = MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }

  fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance when (method.name) {
        "equals" -> proxy === args[0]; "hashCode" -> System.identityHashCode(proxy); else -> topic.displayName
      }
      for ((t, handler) in subscribers) if (t === topic) method.invoke(handler, *(args ?: emptyArray()))
      null
    })

  internal fun add(entry: Pair<Topic<*>, Any>) = subscribers.add(entry)
  internal fun remove(entry: Pair<Topic<*>, Any>) = subscribers.remove(entry)
}

/** Subscriptions that end when the connection is disposed. */
class MessageBusConnection(private val bus: MessageBus) : Disposable {
  private val entries = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val entry = topic to handler
    entries += entry
    bus.add(entry)
  }

  override fun dispose() = entries.forEach { bus.remove(it) }
}
