// Stand-in for the IDE's rich tooltip: a description and a link, shown by the component it belongs to.
package com.intellij.ide

class HelpTooltip {
  private var description: String? = null
  private var linkText: String? = null
  private var linkAction: Runnable? = null

  fun setDescription(description: String?) = apply { this.description = description }

  fun setLink(text: String, action: Runnable) = apply { linkText = text; linkAction = action }
}
