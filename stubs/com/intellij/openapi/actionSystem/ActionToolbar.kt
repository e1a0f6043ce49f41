// Stand-in for the IDE's action toolbar: a row of action buttons (or the actions' own components) kept up to date.
package com.intellij.openapi.actionSystem

import com.intellij.util.ui.JBUI
import java.awt.Dimension
import javax.swing.JComponent

interface ActionToolbar {
  val component: JComponent

  /** Updates every action's presentation now. */
  fun updateActionsImmediately()

  companion object {
    @JvmField val DEFAULT_MINIMUM_BUTTON_SIZE: Dimension = JBUI.size(25, 25)

    /** The minimum button size in the new UI's main toolbar. */
    @JvmStatic fun experimentalToolbarMinimumButtonSize(): Dimension = JBUI.size(40, 40)
  }
}
