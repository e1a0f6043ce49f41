// Stand-in for the IDE's component manager: services registered in plugin.xml or marked @Service, created on first request.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManager(private val services: Map<String, String>) : Disposable {
  private val instances = ConcurrentHashMap<String, Any>()
  val messageBus = MessageBus()
  @Volatile var isDisposed: Boolean = false
    private set

  open fun <T> getService(serviceClass: Class<T>): T {
    val implementation = services[serviceClass.name] ?: serviceClass.name.takeIf { serviceClass.isAnnotationPresent(Service::class.java) }
      ?: error("No service ${serviceClass.name} registered")
    synchronized(instances) {
      instances[serviceClass.name]?.let { return serviceClass.cast(it) }
      val created = createInstance(Class.forName(implementation, true, serviceClass.classLoader))
      instances[serviceClass.name] = created
      if (created is Disposable) Disposer.register(this, created)
      return serviceClass.cast(created)
    }
  }

  fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = instances[serviceClass.name]?.let { serviceClass.cast(it) }

  /** Creates a class of the plug-in, handing this manager to a constructor that takes it. */
  fun createInstance(cls: Class<*>): Any {
    val constructor = cls.declaredConstructors.firstOrNull { it.parameterCount == 1 && it.parameterTypes[0].isInstance(this) }
    if (constructor != null) return constructor.apply { isAccessible = true }.newInstance(this)
    val kotlinObject = cls.declaredFields.firstOrNull { it.name == "INSTANCE" }
    if (kotlinObject != null) return kotlinObject.get(null)
    return cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
  }

  override fun dispose() { isDisposed = true }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
