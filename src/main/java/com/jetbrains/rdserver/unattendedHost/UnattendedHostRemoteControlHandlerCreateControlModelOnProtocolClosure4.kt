package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.ui.UISettings
import com.intellij.ide.ui.UISettingsUtils
import com.intellij.ui.scale.JBUIScale

internal class UnattendedHostRemoteControlHandlerCreateControlModelOnProtocolClosure4(
  private val handler: UnattendedHostRemoteControlHandler,
) : (Float) -> Unit {

  private companion object {
    const val logPrefix: String = "Setting IDE scale to "
  }

  override fun invoke(it: Float) {
    // Skip re-entrant calls while a scale change is being applied
    if (handler.isApplyingClientScale) return

    handler.isApplyingClientScale = true
    try {
      if (it == JBUIScale.scale(1f)) return
      UnattendedHostRemoteControlHandler.logger.info(logPrefix + it)

      UISettingsUtils.getInstance().setCurrentIdeScale(it)
      UISettings.getInstance().fireUISettingsChanged()
    }
    finally {
      handler.isApplyingClientScale = false
    }
  }
}
