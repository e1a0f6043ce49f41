package com.jetbrains.rd.ui.bindable.views.utils

import java.awt.LayoutManager
import javax.accessibility.Accessible
import javax.accessibility.AccessibleContext
import javax.swing.JPanel

/** A panel that screen readers announce by the control it holds (its first child). */
open class BeControlsAccessibleJPanel(layout: LayoutManager) : JPanel(layout) {
  /**
   * Made on the first request and kept, so every caller gets the same context.
   */
  private var context: AccessibleContext? = null

  override fun getAccessibleContext(): AccessibleContext = context ?: object : AccessibleJPanel() {
    // While the first child isn't accessible or has no name, the panel's own name is used.
    override fun getAccessibleName(): String? =
      (components.firstOrNull() as? Accessible)?.accessibleContext?.accessibleName ?: super.getAccessibleName()
  }.also { context = it }
}
