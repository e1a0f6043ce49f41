// Stand-in for the IDE's toolbar button of an action: here only the presentation key of the button's own tooltip.
package com.intellij.openapi.actionSystem.impl

open class ActionButton {
  companion object {
    /** Presentation client property: a HelpTooltip the button shows instead of its plain tooltip. */
    const val CUSTOM_HELP_TOOLTIP = "customHelpTooltip"
  }
}
