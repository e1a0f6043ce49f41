// Stand-in for the IDE's popup factory: whether a popup is open (here a Swing popup menu).
package com.intellij.openapi.ui.popup

import javax.swing.MenuSelectionManager

abstract class JBPopupFactory {
  abstract val isPopupActive: Boolean

  companion object {
    private val instance = object : JBPopupFactory() {
      override val isPopupActive: Boolean get() = MenuSelectionManager.defaultManager().selectedPath.isNotEmpty()
    }

    @JvmStatic fun getInstance(): JBPopupFactory = instance
  }
}
