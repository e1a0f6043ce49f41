// Stand-in for the IDE's Tree: a JTree that paints each row's background from getPathBackground across the whole
// width, its empty text while it has no rows, and a busy mark while paintBusy is set.
package com.intellij.ui.treeStructure

import com.intellij.ui.tree.TreePathBackgroundSupplier
import com.intellij.util.ui.StatusText
import java.awt.Color
import java.awt.Graphics
import javax.swing.JTree
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

open class Tree(model: TreeModel) : JTree(model), TreePathBackgroundSupplier {
  val emptyText = StatusText(this).apply { text = StatusText.DEFAULT_EMPTY_TEXT }

  var paintBusy: Boolean = false
    set(value) {
      field = value
      repaint()
    }

  protected open fun shouldShowBusyIconIfNeeded(): Boolean = false

  override fun getPathBackground(path: TreePath, row: Int): Color? = null

  override fun paintComponent(g: Graphics) {
    if (isOpaque) {
      g.color = background
      g.fillRect(0, 0, width, height)
    }
    val clip = g.clipBounds ?: bounds
    for (row in 0 until rowCount) {
      val bounds = getRowBounds(row) ?: continue
      if (bounds.y > clip.y + clip.height || bounds.y + bounds.height < clip.y) continue
      val color = getPathBackground(getPathForRow(row) ?: continue, row) ?: continue
      g.color = color
      g.fillRect(0, bounds.y, width, bounds.height)
    }
    val scratch = g.create()
    try {
      ui?.paint(scratch, this)
    } finally {
      scratch.dispose()
    }
    if (rowCount == 0 && emptyText.text.isNotEmpty()) {
      g.color = Color.GRAY
      val metrics = g.fontMetrics
      g.drawString(emptyText.text, (width - metrics.stringWidth(emptyText.text)) / 2, metrics.ascent + 8)
    }
    if (paintBusy && shouldShowBusyIconIfNeeded()) {
      g.color = Color.GRAY
      g.drawArc(width - 20, 4, 12, 12, 90, 270)
    }
  }
}
