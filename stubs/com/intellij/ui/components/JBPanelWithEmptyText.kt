// Stand-in for the IDE's panel that shows a status text while it has no children.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import java.awt.Graphics
import java.awt.LayoutManager
import javax.swing.JPanel
import javax.swing.border.Border

open class JBPanelWithEmptyText(layout: LayoutManager) : JPanel(layout) {
  val emptyText = StatusText(this)

  fun withBorder(border: Border): JBPanelWithEmptyText = apply { this.border = border }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (componentCount == 0) emptyText.paint(g)
  }
}
