// Stand-in for the IDE's editor: a document shown with a caret, scrolled to some place.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.VisibleAreaListener

interface Editor {
  val document: Document
  val caretModel: CaretModel
  val scrollingModel: ScrollingModel
  val markupModel: com.intellij.openapi.editor.markup.MarkupModel
  val component: javax.swing.JComponent
  val gutter: EditorGutter
}

interface CaretModel {
  val offset: Int
  fun moveToOffset(offset: Int)
  /** The listener hears each caret move until the disposable is disposed. */
  fun addCaretListener(listener: CaretListener, parentDisposable: Disposable)
}

interface ScrollingModel {
  val verticalScrollOffset: Int
  fun scrollVertically(scrollOffset: Int)
  /** The listener hears each scroll until the disposable is disposed. */
  fun addVisibleAreaListener(listener: VisibleAreaListener, parentDisposable: Disposable)
}
