package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeButtonRenderer
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import javax.swing.JButton
import javax.swing.JComponent

/** A button; pressing it (or running its action) fires the model's click. */
class ButtonViewControl : ViewBinder<BeButton>, IRendererOwner<BeButton>, IActionOwner<BeButton> {
  override fun bind(viewModel: BeButton, lifetime: Lifetime): JComponent {
    val button = JButton()
    // advise also delivers the current text, so the button is labelled at once.
    viewModel.text.advise(lifetime) { button.text = it }
    button.addActionListener { viewModel.action.click.fire() }
    bindDefaultProperties(viewModel, lifetime, button)
    return button
  }

  override fun getRenderer(viewModel: BeButton): ITreeGridRenderer<BeButton> = BeButtonRenderer()

  /**
   * The action's name is the text at the time the action is made; later text changes are not
   * followed.
   */
  override fun getAction(lifetime: Lifetime, viewModel: BeButton): AnAction = object : AnAction(viewModel.text.value) {
    override fun actionPerformed(e: AnActionEvent) {
      // Once the lifetime has ended, the action does nothing, even if a menu still holds it.
      if (lifetime.isAlive) viewModel.action.click.fire()
    }
  }
}
