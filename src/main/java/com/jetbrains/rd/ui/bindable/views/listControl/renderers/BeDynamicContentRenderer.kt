package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeDynamicContent
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

/** Paints the control a dynamic content holds now, through that control's own renderer; a cell of no content is empty. */
class BeDynamicContentRenderer(val project: Project) : ITreeGridRenderer<BeDynamicContent> {
  /**
   * This cache is separate from the cell renderer's and holds the renderers of the content's
   * classes.
   */
  private val myCache = RdRendererCache(project)

  override fun reset(component: JComponent?, value: BeDynamicContent, settings: RdCellSettings): JComponent {
    // Content not set yet gives a fresh empty label.
    val content = value.content.valueOrNull ?: return JLabel()
    return myCache.getComponent(content, component, settings).apply {
      // Only Hidden hides it; a visibility not set yet counts as visible.
      isVisible = content.visible.valueOrNull != ControlVisibility.Hidden
    }
  }

  /** Paints the cell again when the content is replaced, and when the content itself changes. */
  override fun addUpdate(element: BeDynamicContent, lifetime: Lifetime, update: () -> Unit) {
    element.content.advise(lifetime, BeDynamicContentRendererAddUpdateClosure(lifetime, this, update))
  }

  override fun isEditable(): Boolean = false

  /**
   * Without content no editor is needed.
   */
  override fun containsEditor(model: BeDynamicContent): Boolean = myCache.isEditable(model.content.valueOrNull)

  /**
   * Resets the content renderers' slots for the next cell.
   */
  override fun resetCounter() = myCache.resetCounter()
}
