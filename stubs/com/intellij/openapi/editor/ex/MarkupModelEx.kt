// Stand-in for the IDE's markup model with listeners: told of each highlighter added or removed.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter

interface MarkupModelEx : MarkupModel {
  fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener)
}

interface MarkupModelListener {
  fun afterAdded(highlighter: RangeHighlighter) {}
  fun beforeRemoved(highlighter: RangeHighlighter) {}
}
