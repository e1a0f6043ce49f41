// Stand-in for the IDE's toggleable actions: their presentation carries a selected state that buttons show pressed.
package com.intellij.openapi.actionSystem

interface Toggleable {
  companion object {
    const val SELECTED_KEY = "selected"

    @JvmStatic fun setSelected(presentation: Presentation, selected: Boolean) = presentation.putClientProperty(SELECTED_KEY, selected)

    @JvmStatic fun isSelected(presentation: Presentation): Boolean = presentation.getClientProperty(SELECTED_KEY) == true
  }
}
