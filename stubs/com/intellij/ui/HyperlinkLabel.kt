// Stand-in for the IDE's HyperlinkLabel: link-styled text that notifies its listeners when clicked, and opens its
// target in the browser if one is set.
package com.intellij.ui

import java.awt.Color
import java.awt.Cursor
import java.awt.Desktop
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.net.URI
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JLabel
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class HyperlinkLabel(text: String) : JLabel() {
  private val listeners = CopyOnWriteArrayList<HyperlinkListener>()
  private var target: String? = null

  init {
    this.text = "<html><u>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</u></html>"
    foreground = Color(0x2675BF)
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = doClick()
    })
  }

  fun addHyperlinkListener(listener: HyperlinkListener) {
    listeners += listener
  }

  fun setHyperlinkTarget(url: String?) {
    target = url
  }

  fun doClick() {
    val event = HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, target?.let { runCatching { URL(it) }.getOrNull() }, target)
    listeners.forEach { it.hyperlinkUpdate(event) }
    val url = target ?: return
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      Desktop.getDesktop().browse(URI(url))
    }
  }
}
