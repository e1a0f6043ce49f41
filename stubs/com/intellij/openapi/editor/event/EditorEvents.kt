// Stand-in for the IDE's editor events: the caret moved, the visible area scrolled.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor

class CaretEvent(val editor: Editor)

fun interface CaretListener {
  fun caretPositionChanged(event: CaretEvent)
}

class VisibleAreaEvent(val editor: Editor)

fun interface VisibleAreaListener {
  fun visibleAreaChanged(e: VisibleAreaEvent)
}
