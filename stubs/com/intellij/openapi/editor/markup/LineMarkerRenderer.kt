// Stand-in for the IDE's line marker renderers: what a highlighter paints in the editor's gutter, where, and what a
// click on it does.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Editor
import java.awt.event.MouseEvent

/**
 * Lacks the IDE's paint method.
 */
interface LineMarkerRenderer

interface LineMarkerRendererEx : LineMarkerRenderer {
  enum class Position { LEFT, RIGHT, CUSTOM }

  val position: Position
}

interface ActiveGutterRenderer : LineMarkerRenderer {
  fun canDoAction(editor: Editor, e: MouseEvent): Boolean = true
  fun doAction(editor: Editor, e: MouseEvent)
}
