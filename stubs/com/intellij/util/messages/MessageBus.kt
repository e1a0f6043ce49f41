// Stand-in for the IDE's message bus: topics whose publisher calls every subscribed listener.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  private val connections = CopyOnWriteArrayList<MessageBusConnection>()

  fun connect(): MessageBusConnection = MessageBusConnection(this).also { connections += it }

  fun connect(parentDisposable: Disposable): MessageBusConnection = connect().also { Disposer.register(parentDisposable, it) }

  internal fun remove(connection: MessageBusConnection) { connections -= connection }

  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    topic.listenerClass.cast(Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
      for (connection in connections) {
        for (listener in connection.listeners(topic)) {
          try {
            method.invoke(listener, *(args ?: emptyArray()))
          } catch (e: InvocationTargetException) {
            throw e.targetException
          }
        }
      }
      null
    })
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) { subscriptions += topic to handler }

  internal fun listeners(topic: Topic<*>): List<Any> = subscriptions.filter { it.first == topic }.map { it.second }

  fun disconnect() = Disposer.dispose(this)

  override fun dispose() {
    subscriptions.clear()
    bus.remove(this)
  }
}
