package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import java.awt.Component

/**
 * Binds a host component found in a LUX window to the guest's own control of it; registered in plugin.xml as
 * `luxBackendLocalComponentBinder`.
 */
interface LuxBackendLocalComponentBinder {
  /**
   * Asked for each component of a streamed tree. [bind] runs only when this returns true.
   */
  fun accept(component: Component): Boolean
  fun bind(component: Component)
  fun unbind(component: Component)

  companion object {
    val EP_NAME = ExtensionPointName<LuxBackendLocalComponentBinder>("com.jetbrains.codeWithMe.luxBackendLocalComponentBinder")
  }
}
