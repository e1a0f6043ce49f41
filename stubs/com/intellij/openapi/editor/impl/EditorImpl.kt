// Stand-in for the IDE's editor implementation: caret and scrolling that tell their listeners of each change, a
// disposable that ends with the editor, its Swing component (the content component and the gutter inside a panel) and user data.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

class EditorImpl(override val document: Document, private val name: String, val project: Project? = null,
                 val editorKind: EditorKind = EditorKind.MAIN_EDITOR) : UserDataHolderBase(), Editor {
  val contentComponent = EditorComponentImpl(this)
  override val gutter = com.intellij.openapi.editor.ex.EditorGutterComponentEx()
  override val component: JComponent = JPanel(BorderLayout()).apply { add(contentComponent); add(gutter, BorderLayout.WEST) }
  @Volatile var isPaintingSuppressed = false
    private set

  fun suppressPainting(suppress: Boolean) {
    isPaintingSuppressed = suppress
    contentComponent.repaint()
  }

  @Volatile var isDisposed = false
    private set

  /** Disposed when the editor is released. */
  val disposable = Disposable { isDisposed = true }

  override val caretModel: CaretModel = object : CaretModel {
    private val listeners = CopyOnWriteArrayList<CaretListener>()
    @Volatile override var offset = 0
      private set

    override fun moveToOffset(offset: Int) {
      val newOffset = offset.coerceIn(0, document.textLength)
      if (newOffset == this.offset) return
      this.offset = newOffset
      listeners.forEach { it.caretPositionChanged(CaretEvent(this@EditorImpl)) }
    }

    override fun addCaretListener(listener: CaretListener, parentDisposable: Disposable) {
      listeners += listener
      Disposer.register(parentDisposable) { listeners -= listener }
    }
  }

  override val scrollingModel: ScrollingModel = object : ScrollingModel {
    private val listeners = CopyOnWriteArrayList<VisibleAreaListener>()
    @Volatile override var verticalScrollOffset = 0
      private set

    override fun scrollVertically(scrollOffset: Int) {
      val newOffset = scrollOffset.coerceAtLeast(0)
      if (newOffset == verticalScrollOffset) return
      verticalScrollOffset = newOffset
      listeners.forEach { it.visibleAreaChanged(VisibleAreaEvent(this@EditorImpl)) }
    }

    override fun addVisibleAreaListener(listener: VisibleAreaListener, parentDisposable: Disposable) {
      listeners += listener
      Disposer.register(parentDisposable) { listeners -= listener }
    }
  }

  override val markupModel: com.intellij.openapi.editor.markup.MarkupModel = MarkupModelImpl(document)

  override fun toString() = "EditorImpl($name)"
}
