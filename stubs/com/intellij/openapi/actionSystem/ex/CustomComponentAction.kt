// Stand-in for the IDE's actions with their own toolbar component: a toolbar asks them for it instead of a plain button.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.Presentation
import javax.swing.JComponent

interface CustomComponentAction {
  fun createCustomComponent(presentation: Presentation, place: String): JComponent

  companion object {
    /** The presentation's client property holding the component a toolbar made for it. */
    const val COMPONENT_KEY = "customComponent"
  }
}
