// Stand-in for the IDE's highlighter with its gutter mark: what it paints in the gutter and does when clicked there.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter

interface RangeHighlighterEx : RangeHighlighter {
  var lineMarkerRenderer: LineMarkerRenderer?
}
