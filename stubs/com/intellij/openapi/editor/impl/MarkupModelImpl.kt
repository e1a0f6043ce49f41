// Stand-in for the IDE's markup model implementation and the per-project document markup models.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.MarkupModelListener
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MarkupModelImpl(override val document: Document) : MarkupModelEx {
  /**
   * Offsets stay fixed when the document is edited, unlike the IDE's highlighters, which move with
   * the text.
   */
  private class Highlighter(override val textAttributesKey: String?, override val startOffset: Int, override val endOffset: Int,
                            override val layer: Int) : RangeHighlighterEx {
    override var lineMarkerRenderer: com.intellij.openapi.editor.markup.LineMarkerRenderer? = null
    override fun toString() = "RangeHighlighter($startOffset-$endOffset, $textAttributesKey)"
  }

  private val highlighters = CopyOnWriteArrayList<RangeHighlighter>()
  private val listeners = CopyOnWriteArrayList<MarkupModelListener>()

  override val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray()

  override fun addRangeHighlighter(textAttributesKey: String?, startOffset: Int, endOffset: Int, layer: Int): RangeHighlighter {
    require(startOffset in 0..endOffset && endOffset <= document.textLength) { "Invalid range $startOffset-$endOffset" }
    return Highlighter(textAttributesKey, startOffset, endOffset, layer).also { h -> highlighters += h; listeners.forEach { it.afterAdded(h) } }
  }

  override fun removeHighlighter(highlighter: RangeHighlighter) {
    if (highlighter !in highlighters) return
    listeners.forEach { it.beforeRemoved(highlighter) }
    highlighters -= highlighter
  }

  override fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }
}

object DocumentMarkupModel {
  private val models = WeakHashMap<Project, WeakHashMap<Document, MarkupModel>>()

  /** The project's markup model of the document, made when [create] is set and there is none. */
  @JvmStatic fun forDocument(document: Document, project: Project?, create: Boolean): MarkupModel? = synchronized(models) {
    val perProject = models.getOrPut(project) { WeakHashMap() }
    perProject[document] ?: if (create) MarkupModelImpl(document).also { perProject[document] = it } else null
  }
}
