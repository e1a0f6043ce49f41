// Stand-in for the IDE's rich tooltip: a title, a description and a link, shown below a component while the mouse rests on it.
package com.intellij.ide

import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.Popup
import javax.swing.PopupFactory
import javax.swing.SwingUtilities
import javax.swing.Timer

class HelpTooltip {
  private var title: String? = null
  private var description: String? = null
  private var linkText: String? = null
  private var linkAction: Runnable? = null
  private var owner: JComponent? = null
  private var popup: Popup? = null
  private val showTimer = Timer(800) { show() }.apply { isRepeats = false }
  private val hideTimer = Timer(300) { hideNow() }.apply { isRepeats = false }

  fun setTitle(title: String?) = apply { this.title = title }

  fun setDescription(description: String?) = apply { this.description = description }

  fun setLink(text: String, action: Runnable) = apply { linkText = text; linkAction = action }

  fun installOn(component: JComponent) {
    (component.getClientProperty(KEY) as? HelpTooltip)?.uninstall()
    owner = component
    component.putClientProperty(KEY, this)
    component.addMouseListener(ownerListener)
  }

  private fun uninstall() {
    hideNow()
    owner?.removeMouseListener(ownerListener)
    owner = null
  }

  private val ownerListener = object : MouseAdapter() {
    override fun mouseEntered(e: MouseEvent) { hideTimer.stop(); if (popup == null) showTimer.restart() }
    override fun mouseExited(e: MouseEvent) { showTimer.stop(); hideTimer.restart() }
    override fun mousePressed(e: MouseEvent) = hideNow()
  }

  private fun show() {
    val component = owner ?: return
    if (!component.isShowing || popup != null) return
    val panel = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      background = Color(0xF7F8FA)
      border = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color(0xC9CCD6)), BorderFactory.createEmptyBorder(8, 10, 8, 10))
      title?.let { add(JLabel("<html><b>$it</b></html>")) }
      description?.let { add(Box.createVerticalStrut(4)); add(JLabel("<html><div style='width:220px'>$it</div></html>")) }
      val action = linkAction
      if (linkText != null && action != null) {
        add(Box.createVerticalStrut(6))
        add(JLabel("<html><a href=''>$linkText</a></html>").apply {
          cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
          addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) { hideNow(); action.run() }
          })
        })
      }
      addMouseListener(object : MouseAdapter() {
        override fun mouseEntered(e: MouseEvent) = hideTimer.stop()
        override fun mouseExited(e: MouseEvent) = hideTimer.restart()
      })
    }
    val at = component.locationOnScreen
    popup = PopupFactory.getSharedInstance().getPopup(component, panel, at.x, at.y + component.height + 2).also { it.show() }
  }

  private fun hideNow() {
    showTimer.stop()
    hideTimer.stop()
    popup?.hide()
    popup = null
  }

  companion object {
    private const val KEY = "HelpTooltip"

    /** Hides the tooltip installed on the component, if it shows. */
    @JvmStatic fun hide(component: Component?) {
      val tooltip = (component as? JComponent)?.getClientProperty(KEY) as? HelpTooltip ?: return
      if (SwingUtilities.isEventDispatchThread()) tooltip.hideNow() else SwingUtilities.invokeLater { tooltip.hideNow() }
    }
  }
}
