package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeDynamicContent
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bindable.views.ButtonViewControl
import com.jetbrains.rd.ui.bindable.views.GridViewControl
import com.jetbrains.rd.ui.bindable.views.ProgressViewControl
import com.jetbrains.rd.ui.bindable.views.RichTextViewControl
import com.jetbrains.rd.ui.bindable.views.TreeGridViewControl
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeDynamicContentRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeStyleRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * The project's binders of protocol controls, by model class: the view of a control, its cell renderer and its
 * action come from the binder of its class (or of the nearest superclass that has one).
 */
class ViewRegistry(private val project: Project) {
  /**
   * Entries are keyed by exact model class. A value may play any of the view, renderer and action
   * roles, so it is typed Any. Each binder is one instance shared by every control of its class in
   * this project.
   */
  private val binders: Map<Class<*>, Any> = mapOf(
    BeGrid::class.java to GridViewControl(project),
    BeTreeGrid::class.java to TreeGridViewControl(project),
    BeRichText::class.java to RichTextViewControl(),
    BeButton::class.java to ButtonViewControl(),
    BeProgress::class.java to ProgressViewControl(project),
    BeStyleControl::class.java to object : IRendererOwner<BeStyleControl> {
      override fun getRenderer(viewModel: BeStyleControl) = BeStyleRenderer(project)
    },
    BeDynamicContent::class.java to object : IRendererOwner<BeDynamicContent> {
      override fun getRenderer(viewModel: BeDynamicContent) = BeDynamicContentRenderer(project)
    },
  )

  /**
   * This walks from the control's class up through its superclasses; interfaces are never checked.
   * The first class with an entry wins, even when that entry lacks the role asked for, so a
   * superclass's entry is not tried then. It returns null when no class up to Object has an entry.
   */
  private fun binderOf(control: BeControl): Any? =
    generateSequence<Class<*>>(control.javaClass) { it.superclass }.firstNotNullOfOrNull { binders[it] }

  @Suppress("UNCHECKED_CAST")
  fun getView(control: BeControl, lifetime: Lifetime): JComponent {
    // An entry that is no ViewBinder, such as the renderer-only ones above, counts as no view.
    val binder = binderOf(control) as? ViewBinder<BeControl>
    if (binder == null) {
      logger.warn("No view for ${control.javaClass.simpleName}")
      // An empty label is returned, so callers always get a component to add.
      return JLabel()
    }
    return binder.bind(control, lifetime)
  }

  /**
   * The result is null when the nearest entry cannot render cells.
   */
  @Suppress("UNCHECKED_CAST")
  fun getRenderer(control: BeControl): ITreeGridRenderer<BeControl>? =
    (binderOf(control) as? IRendererOwner<BeControl>)?.getRenderer(control)

  /**
   * The result is null when the nearest entry makes no actions.
   */
  @Suppress("UNCHECKED_CAST")
  fun getAction(control: BeControl, lifetime: Lifetime): AnAction? =
    (binderOf(control) as? IActionOwner<BeControl>)?.getAction(lifetime, control)

  companion object {
    private val logger = Logger.getInstance(ViewRegistry::class.java)

    // The registry is a project service, so there is one registry, with one set of binders, per
    // project.
    fun getInstance(project: Project): ViewRegistry = project.getService(ViewRegistry::class.java)
  }
}

/** The view of the control, bound while the lifetime lives. */
fun getView(control: BeControl, lifetime: Lifetime, project: Project): JComponent =
  ViewRegistry.getInstance(project).getView(control, lifetime)
