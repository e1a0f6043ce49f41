package com.jetbrains.thinclient.terminal

import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer

internal class ThinClientTerminalActionConfigurationCustomizer : ActionConfigurationCustomizer,
                                                                 ActionConfigurationCustomizer.LightCustomizeStrategy {
  override suspend fun customize(actionRegistrar: ActionRuntimeRegistrar) {
    logger.trace("Patch action 'Terminal.NewTab'...")
    // Puts the permission-aware subclass under the existing action id, so every place using that
    // id gets it.
    actionRegistrar.replaceAction("Terminal.NewTab", MyTerminalNewTabAction())
  }
}
