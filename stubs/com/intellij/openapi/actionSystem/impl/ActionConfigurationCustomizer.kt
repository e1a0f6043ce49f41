// Stand-in for the IDE's extension point `actionConfigurationCustomizer`: plug-ins change the actions as they load.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar

interface ActionConfigurationCustomizer {
  /** A customizer that only registers or replaces actions; it runs once the actions are loaded. */
  interface LightCustomizeStrategy {
    suspend fun customize(actionRegistrar: ActionRuntimeRegistrar)
  }
}
