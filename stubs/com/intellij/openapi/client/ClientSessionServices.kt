// Stand-in for the IDE's per-client services: plugin.xml's <projectService client="..."/> entries, one instance per
// client session, created on first request with the session handed to the constructor that takes it.
package com.intellij.openapi.client

import com.intellij.openapi.application.ApplicationManager
import java.util.WeakHashMap

internal object ClientSessionServices {
  private val instances = WeakHashMap<ClientSession, MutableMap<String, Any>>()

  fun <T> getService(session: ClientSession, serviceClass: Class<T>): T {
    val registered = ApplicationManager.getApplication()!!.plugin.extensions("projectService")
      .firstOrNull { it["client"] != null && (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceClass.name }
      ?: error("No client service ${serviceClass.name} registered")
    synchronized(instances) {
      val services = instances.getOrPut(session) { HashMap() }
      val service = services.getOrPut(serviceClass.name) {
        val implementation = Class.forName(registered.getValue("serviceImplementation"), true, serviceClass.classLoader)
        val constructor = implementation.declaredConstructors.first { it.parameterCount == 1 && it.parameterTypes[0].isInstance(session) }
        constructor.apply { isAccessible = true }.newInstance(session)
      }
      return serviceClass.cast(service)
    }
  }
}
