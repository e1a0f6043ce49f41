// Stand-in for the IDE's markup model: the highlighters over a document's ranges.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Document

interface RangeHighlighter {
  val startOffset: Int
  val endOffset: Int
  val layer: Int
  val textAttributesKey: String?
}

interface MarkupModel {
  val document: Document
  val allHighlighters: Array<RangeHighlighter>
  /**
   * A string key here, not TextAttributesKey.
   */
  fun addRangeHighlighter(textAttributesKey: String?, startOffset: Int, endOffset: Int, layer: Int): RangeHighlighter
  fun removeHighlighter(highlighter: RangeHighlighter)
}

object HighlighterLayer {
  const val SYNTAX = 1000
  const val ERROR = 5000
}
