// Stand-in for the IDE's editor content component: paints its editor's text, unless the editor's painting is suppressed.
package com.intellij.openapi.editor.impl

import java.awt.Graphics
import javax.swing.JComponent

class EditorComponentImpl(val editor: EditorImpl) : JComponent() {
  override fun paintComponent(g: Graphics) {
    if (editor.isPaintingSuppressed) return
    val lineHeight = g.fontMetrics.height
    editor.document.text.lines().forEachIndexed { index, line -> g.drawString(line, 0, (index + 1) * lineHeight) }
  }
}
