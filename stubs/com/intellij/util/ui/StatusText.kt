// Stand-in for the IDE's status text: lines of text, some of them links, painted in the middle of an empty component;
// a click on a link runs its listener. The text is what a component shows while it has nothing else to show.
package com.intellij.util.ui

import com.intellij.ui.SimpleTextAttributes
import java.awt.Graphics
import java.awt.Rectangle
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

open class StatusText(private val owner: JComponent) {
  private class Line(val text: String, val attributes: SimpleTextAttributes, val listener: ActionListener?) {
    var bounds = Rectangle()
  }

  private val lines = CopyOnWriteArrayList<Line>()

  init {
    owner.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val line = lines.firstOrNull { it.listener != null && it.bounds.contains(e.point) } ?: return
        line.listener!!.actionPerformed(ActionEvent(owner, ActionEvent.ACTION_PERFORMED, line.text))
      }
    })
  }

  /** The lines' texts, one a line; setting it makes it the one line. */
  var text: String
    get() = lines.joinToString("\n") { it.text }
    set(value) { clear().appendLine(value) }

  fun clear(): StatusText = apply { lines.clear(); owner.repaint() }

  fun appendLine(text: String): StatusText = appendLine(text, SimpleTextAttributes.REGULAR_ATTRIBUTES, null)

  fun appendLine(text: String, attributes: SimpleTextAttributes, listener: ActionListener?): StatusText =
    apply { lines += Line(text, attributes, listener); owner.repaint() }

  fun paint(g: Graphics) {
    val metrics = g.getFontMetrics(owner.font)
    var y = (owner.height - lines.size * metrics.height) / 2
    for (line in lines) {
      val width = metrics.stringWidth(line.text)
      line.bounds = Rectangle((owner.width - width) / 2, y, width, metrics.height)
      g.color = line.attributes.fgColor ?: owner.foreground
      g.drawString(line.text, line.bounds.x, y + metrics.ascent)
      y += metrics.height
    }
  }

  companion object {
    const val DEFAULT_EMPTY_TEXT = "Nothing to show"
  }
}
