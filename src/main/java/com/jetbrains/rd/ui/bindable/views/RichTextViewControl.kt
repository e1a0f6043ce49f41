package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeRichTextRenderer
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.ui.bindable.views.utils.plainText
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

/** A text as a label. */
class RichTextViewControl : ViewBinder<BeRichText>, IRendererOwner<BeRichText> {
  override fun bind(viewModel: BeRichText, lifetime: Lifetime): JComponent {
    val label = JLabel()
    // advise also delivers the current text, so the label is filled at once and then follows every
    // change.
    viewModel.text.advise(lifetime) { label.text = it.plainText() }
    bindDefaultProperties(viewModel, lifetime, label)
    return label
  }

  /**
   * Each call makes a new renderer, so every renderer cache gets its own components.
   */
  override fun getRenderer(viewModel: BeRichText): ITreeGridRenderer<BeRichText> = BeRichTextRenderer()
}
