package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.utils.plainText
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

class BeRichTextRenderer : RdMultiRenderer<JLabel, BeRichText>() {
  override fun getNewInstance(isEditor: Boolean, model: BeRichText): JLabel = JLabel()

  override fun reset(component: JComponent?, value: BeRichText, settings: RdCellSettings): JComponent =
    getElement(settings.isEditor, value).apply {
      // Read at each paint, but only text changes ask for a repaint.
      text = value.text.value.plainText()
      isEnabled = value.enabled.value
      toolTipText = value.tooltip.value
    }

  override fun addUpdate(element: BeRichText, lifetime: Lifetime, update: () -> Unit) {
    element.text.change.advise(lifetime, BeRichTextRendererAddUpdateClosure(update))
  }

  override fun isEditable(): Boolean = false
}
