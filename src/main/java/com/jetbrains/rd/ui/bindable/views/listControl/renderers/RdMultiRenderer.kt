package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import javax.swing.JComponent

/**
 * A renderer that hands out a component per use while one cell is painted (a cell may hold several controls of one
 * kind, each needs its own component); [resetCounter] starts the next cell with the same components again. Models of
 * another [componentKind] get components of their own.
 */
abstract class RdMultiRenderer<TComponent : JComponent, TModel : BeControl> : ITreeGridRenderer<TModel> {
  /**
   * Components are keyed by slot within the cell and by kind. Editors are kept apart, so an editor
   * never shares a component with a painted cell.
   */
  private val renderers = HashMap<Pair<Int, Any?>, TComponent>()
  private val editors = HashMap<Pair<Int, Any?>, TComponent>()
  private var rendererCounter = 0
  private var editorCounter = 0

  protected abstract fun getNewInstance(isEditor: Boolean, model: TModel): TComponent

  /** What in the model makes [getNewInstance] give a different component; none by default. */
  protected open fun componentKind(model: TModel): Any? = null

  fun getElement(isEditor: Boolean, model: TModel): TComponent {
    val pool = if (isEditor) editors else renderers
    // Slots count the uses since the last reset. A cell with three buttons uses slots 0, 1 and 2,
    // and the next cell gets the same three.
    val index = if (isEditor) editorCounter++ else rendererCounter++
    return pool.getOrPut(index to componentKind(model)) { getNewInstance(isEditor, model) }
  }

  /**
   * By default a model needs the editor exactly when its kind is editable.
   */
  override fun containsEditor(model: TModel): Boolean = isEditable()

  /**
   * Without a reset before each cell, the slots would keep growing and every use would make a new
   * component.
   */
  override fun resetCounter() {
    rendererCounter = 0
    editorCounter = 0
  }
}
