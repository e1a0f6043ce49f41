package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.ui.bedsl.extensions.valueOrEmpty
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import javax.swing.JComponent
import javax.swing.JPanel

/** A grid in a cell: its items' components in a row (or a column). */
class BeGridRenderer(private val project: Project) : RdMultiRenderer<JPanel, BeGrid>() {
  /**
   * This cache is separate and holds the renderers of the items' contents.
   */
  private val myCache = RdRendererCache(project)

  override fun getNewInstance(isEditor: Boolean, model: BeGrid): JPanel =
    BeComponents.getNewGridInstance().also { it.isOpaque = false }

  override fun reset(component: JComponent?, value: BeGrid, settings: RdCellSettings): JComponent {
    val panel = getElement(settings.isEditor, value)
    // The panel is reused from cell to cell, so it is emptied before this grid's items are added.
    panel.removeAll()
    // With "wrap" each item ends its row, stacking the items; otherwise they stay in one row.
    val constraints = if (value.orientation == GridOrientation.Vertical) "wrap" else ""
    // Items not set yet give an empty panel.
    for (item in value.items.valueOrEmpty()) {
      panel.add(myCache.getComponent(item.content, component, settings), constraints)
    }
    return panel
  }

  override fun addUpdate(element: BeGrid, lifetime: Lifetime, update: () -> Unit) {
    // Each items list gets a lifetime that ends when the list is replaced, so the old items stop
    // repainting.
    element.items.viewNotNull(lifetime) { itemsLifetime, items ->
      items.forEach { myCache.getByKey(it.content, project)?.addUpdate(it.content, itemsLifetime, update) }
      // Repaints once for the new list itself.
      update()
    }
  }

  override fun isEditable(): Boolean = false

  /**
   * The grid needs the editor if any item does.
   */
  override fun containsEditor(model: BeGrid): Boolean = model.items.valueOrEmpty().any { myCache.isEditable(it.content) }

  override fun resetCounter() {
    // Resets both this renderer's own slots and those of the items' renderers.
    super.resetCounter()
    myCache.resetCounter()
  }
}
