package com.jetbrains.rd.ui.bindable.views.utils

import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

/** The containers the views and renderers put controls in. */
object BeComponents {
  /** No insets; a hidden control takes no room. */
  fun getMigLayout(): MigLayout = MigLayout("ins 0, hidemode 3")

  /**
   * A new panel with its own layout instance on each call.
   */
  fun getNewGridInstance(): JPanel = JPanel(getMigLayout())
}
