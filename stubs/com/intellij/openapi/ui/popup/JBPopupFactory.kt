// Stand-in for the IDE's popup factory: a list popup shows the list in a Swing popup below a point; a click or
// Enter on an item chooses it (the callback runs, the popup closes), Escape cancels. Headless, nothing is shown on
// screen, but the list is laid out (placed at the point) and answers clicks and keys the same way.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.Container
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.MenuSelectionManager
import javax.swing.Popup
import javax.swing.PopupFactory

/**
 * isPopupActive stays false while a popup from this factory is open, unlike the IDE, which counts
 * its own popups.
 */
open class JBPopupFactory {
  /** Whether a popup is open (here a Swing popup menu). */
  val isPopupActive: Boolean get() = MenuSelectionManager.defaultManager().selectedPath.isNotEmpty()

  fun <T> createListPopupBuilder(list: JList<T>): PopupChooserBuilder<T> = PopupChooserBuilder(list)

  /** A popup listing the step's values, with its submenus. */
  @Suppress("UNCHECKED_CAST")
  fun createListPopup(step: ListPopupStep<*>): ListPopup = com.intellij.ui.popup.list.ListPopupImpl(null, null, step as ListPopupStep<Any>, null)

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic fun getInstance(): JBPopupFactory = instance
  }
}

class PopupChooserBuilder<T>(private val list: JList<T>) {
  private var chosen: (T) -> Unit = {}
  private var cancelCallback: () -> Boolean = { true }
  private val listeners = ArrayList<JBPopupListener>()
  private var minSize = Dimension(0, 0)

  fun setItemChosenCallback(callback: (T) -> Unit) = apply { chosen = callback }

  fun setCancelCallback(callback: () -> Boolean) = apply { cancelCallback = callback }

  fun addListener(listener: JBPopupListener) = apply { listeners += listener }

  fun setMinSize(size: Dimension) = apply { minSize = size }

  fun createPopup(): JBPopup = ListPopup()

  private inner class ListPopup : JBPopup {
    private val content = JScrollPane(list)
    private var window: Popup? = null
    override var isVisible = false

    private val mouse = object : MouseAdapter() {
      override fun mouseReleased(e: MouseEvent) {
        val index = list.locationToIndex(e.point)
        if (index < 0 || list.getCellBounds(index, index)?.contains(e.point) != true) return
        list.selectedIndex = index
        choose()
      }
    }
    private val keys = object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) {
        when (e.keyCode) {
          KeyEvent.VK_ENTER -> choose()
          KeyEvent.VK_ESCAPE -> cancel()
        }
      }
    }

    override fun show(point: RelativePoint) {
      val preferred = content.preferredSize
      content.size = Dimension(maxOf(preferred.width, minSize.width), maxOf(preferred.height, minSize.height))
      content.preferredSize = content.size
      listeners.forEach { it.beforeShown(LightweightWindowEvent(this)) }
      list.addMouseListener(mouse)
      list.addKeyListener(keys)
      if (GraphicsEnvironment.isHeadless()) {
        layOut(content)
        content.location = point.screenPoint
      } else {
        val at = point.screenPoint
        window = PopupFactory.getSharedInstance().getPopup(point.component, content, at.x, at.y).also { it.show() }
        list.requestFocusInWindow()
      }
      isVisible = true
    }

    private fun layOut(container: Container) {
      container.doLayout()
      container.components.forEach { if (it is Container) layOut(it) }
    }

    private fun choose() {
      val value = list.selectedValue ?: return
      close(true)
      chosen(value)
    }

    override fun cancel() {
      if (isVisible && cancelCallback()) close(false)
    }

    private fun close(ok: Boolean) {
      if (!isVisible) return
      isVisible = false
      list.removeMouseListener(mouse)
      list.removeKeyListener(keys)
      window?.hide()
      window = null
      listeners.forEach { it.onClosed(LightweightWindowEvent(this, ok)) }
    }
  }
}
