package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.application.ApplicationManager
import java.awt.Component

/**
 * Binds a host component found in a LUX window to the guest's own control of it; registered in plugin.xml as
 * `luxBackendLocalComponentBinder`.
 */
interface LuxBackendLocalComponentBinder {
  fun accept(component: Component): Boolean
  fun bind(component: Component)
  fun unbind(component: Component)

  companion object {
    const val EP_NAME = "luxBackendLocalComponentBinder"

    fun getBinders(): List<LuxBackendLocalComponentBinder> {
      val application = ApplicationManager.getApplication() ?: return emptyList()
      return application.plugin.extensions(EP_NAME).map {
        application.createInstance(Class.forName(it.getValue("implementation"), true, LuxBackendLocalComponentBinder::class.java.classLoader))
          as LuxBackendLocalComponentBinder
      }
    }
  }
}
