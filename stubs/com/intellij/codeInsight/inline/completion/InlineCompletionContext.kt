// Stand-in for the IDE's inline completion context: the grey completion an editor shows at its caret, one per editor.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor
import java.util.WeakHashMap

class InlineCompletionContext private constructor(val editor: Editor) {
  companion object {
    private val contexts = WeakHashMap<Editor, InlineCompletionContext>()

    fun getOrNull(editor: Editor): InlineCompletionContext? = synchronized(contexts) { contexts[editor] }

    fun initOrGetInlineCompletionContext(editor: Editor): InlineCompletionContext =
      synchronized(contexts) { contexts.getOrPut(editor) { InlineCompletionContext(editor) } }

    /** Drops the editor's inline completion: it shows none until one is made again. */
    fun resetInlineCompletionContext(editor: Editor) {
      synchronized(contexts) { contexts.remove(editor) }
    }
  }
}
