package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** Paints controls of one kind in the cells of a tree, list or table. */
interface ITreeGridRenderer<T : BeControl> {
  /** The component showing [value] in a cell of [component] (the tree or list); it is reused for the next cell. */
  fun reset(component: JComponent?, value: T, settings: RdCellSettings): JComponent

  /** Calls [update] while the lifetime lives whenever the shown model changes, so that its cell is painted again. */
  fun addUpdate(element: T, lifetime: Lifetime, update: () -> Unit)

  /**
   * Whether controls of this kind are used in place, through the cell's editor.
   */
  fun isEditable(): Boolean

  /**
   * Whether this model needs the editor. For a container this holds if any control inside it does.
   */
  fun containsEditor(model: T): Boolean

  /** Starts the next cell: the components handed out are used again. */
  fun resetCounter()
}
