package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JButton
import javax.swing.JComponent

class BeButtonRenderer : RdMultiRenderer<JButton, BeButton>() {
  /**
   * Always a plain new button; getElement keeps it for its slot.
   */
  override fun getNewInstance(isEditor: Boolean, model: BeButton): JButton = JButton()

  override fun reset(component: JComponent?, value: BeButton, settings: RdCellSettings): JComponent =
    getElement(settings.isEditor, value).apply {
      // Values are read at each paint; addUpdate asks for a repaint when they change.
      text = value.text.value
      isEnabled = value.enabled.value
      toolTipText = value.tooltip.value
    }

  /**
   * change, not advise: subscribing causes no repaint, only later changes do.
   */
  override fun addUpdate(element: BeButton, lifetime: Lifetime, update: () -> Unit) {
    element.text.change.advise(lifetime) { update() }
    element.enabled.change.advise(lifetime) { update() }
    element.tooltip.change.advise(lifetime) { update() }
  }

  /** A button in a cell is used in place: the cell is edited to press it. */
  override fun isEditable(): Boolean = true
}
