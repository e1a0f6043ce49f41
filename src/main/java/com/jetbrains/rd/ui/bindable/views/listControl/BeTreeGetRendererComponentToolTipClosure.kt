package com.jetbrains.rd.ui.bindable.views.listControl

import java.awt.Component
import javax.swing.JComponent

internal object BeTreeGetRendererComponentToolTipClosure : (Component) -> String? {
  /**
   * A component that is not a JComponent gives no tooltip.
   */
  override fun invoke(component: Component): String? = (component as? JComponent)?.toolTipText
}
