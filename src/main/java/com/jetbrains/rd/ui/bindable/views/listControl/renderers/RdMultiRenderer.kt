package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import javax.swing.JComponent

/**
 * A renderer that hands out a component per use while one cell is painted (a cell may hold several controls of one
 * kind, each needs its own component); [resetCounter] starts the next cell with the same components again.
 */
abstract class RdMultiRenderer<TComponent : JComponent, TModel : BeControl> : ITreeGridRenderer<TModel> {
  private val renderers = ArrayList<TComponent>()
  private val editors = ArrayList<TComponent>()
  private var rendererCounter = 0
  private var editorCounter = 0

  protected abstract fun getNewInstance(isEditor: Boolean, model: TModel): TComponent

  fun getElement(isEditor: Boolean, model: TModel): TComponent {
    val pool = if (isEditor) editors else renderers
    val index = if (isEditor) editorCounter++ else rendererCounter++
    return pool.getOrNull(index) ?: getNewInstance(isEditor, model).also { pool += it }
  }

  override fun containsEditor(model: TModel): Boolean = isEditable()

  override fun resetCounter() {
    rendererCounter = 0
    editorCounter = 0
  }
}
