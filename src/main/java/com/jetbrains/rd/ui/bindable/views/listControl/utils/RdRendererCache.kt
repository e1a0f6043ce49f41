package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import javax.swing.JComponent
import javax.swing.JLabel

/** The renderers one cell renderer uses, one per model class, found through the project's [ViewRegistry]. */
class RdRendererCache(private val project: Project) {
  /**
   * Nulls are cached too, so a class without a renderer is looked up and warned about once.
   */
  private val renderers = HashMap<Class<*>, ITreeGridRenderer<BeControl>?>()

  fun getByKey(element: BeControl, project: Project): ITreeGridRenderer<BeControl>? {
    val key = element.javaClass
    // The test is on the key, not on a null value, so cached nulls count as found.
    if (key !in renderers) {
      val renderer = ViewRegistry.getInstance(project).getRenderer(element)
      if (renderer == null) logger.warn("No cell renderer for ${key.simpleName}")
      renderers[key] = renderer
    }
    return renderers[key]
  }

  /** The component showing the control in a cell of [cellRenderer] (an empty label for a control of no renderer). */
  fun getComponent(element: BeControl, cellRenderer: JComponent?, originalSettings: RdCellSettings): JComponent =
    getByKey(element, project)?.reset(cellRenderer, element, originalSettings) ?: JLabel()

  /**
   * A null element needs no editor.
   */
  fun isEditable(element: BeControl?): Boolean =
    element != null && getByKey(element, project)?.containsEditor(element) == true

  fun resetCounter() {
    // Resets every renderer looked up so far, including ones not used in this cell.
    renderers.values.forEach { it?.resetCounter() }
  }

  private companion object {
    val logger = Logger.getInstance(RdRendererCache::class.java)
  }
}
