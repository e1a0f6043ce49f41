// Stand-in for the IDE's toolbar customization: the client property that keeps a component's right click from
// opening the "Customize Toolbar" popup.
package com.intellij.ide.ui.customization

object CustomizationUtil {
  @JvmField val DISABLE_CUSTOMIZE_POPUP_KEY: Any = "CustomizationUtil.DISABLE_CUSTOMIZE_POPUP_KEY"
}
