// Stand-in for the IDE's Swing text painting helper.
package com.intellij.util.ui

import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent

object UIUtilities {
  @JvmStatic
  fun drawChars(c: JComponent?, g: Graphics, data: CharArray, offset: Int, length: Int, x: Float, y: Float): Float {
    val text = String(data, offset, length)
    (g as Graphics2D).drawString(text, x, y)
    return x + g.fontMetrics.stringWidth(text)
  }
}
