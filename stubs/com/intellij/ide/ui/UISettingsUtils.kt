// Stand-in for the IDE's UI settings helpers: the scale the IDE currently runs at.
package com.intellij.ide.ui

class UISettingsUtils(private val settings: UISettings) {
  fun setCurrentIdeScale(scale: Float) { settings.ideScale = scale }

  companion object {
    @JvmStatic fun getInstance(): UISettingsUtils = UISettingsUtils(UISettings.getInstance())
  }
}
