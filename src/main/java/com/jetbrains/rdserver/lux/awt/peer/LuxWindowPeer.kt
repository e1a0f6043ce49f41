@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.awt.peer

import com.intellij.openapi.wm.IdeFocusManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.lux.adaptor.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adaptor.LuxPanelAdapter
import com.jetbrains.rdserver.lux.adaptor.LuxWindowAdapter
import java.awt.Component
import java.awt.Dialog
import java.awt.Window
import java.awt.peer.WindowPeer

open class LuxWindowPeer protected constructor(lifetime: LifetimeDefinition, adapter: LuxComponentAdapter) :
  LuxContainerPeer(lifetime, adapter), WindowPeer {
  /** The window's id in the LUX protocol, one per window peer made. */
  val luxId: Int = nextId.incrementAndGet()
  override fun toFront() {}
  override fun toBack() {}
  override fun updateAlwaysOnTopState() {}
  override fun updateFocusableWindowState() {
    (myAdapter as? LuxWindowAdapter)?.updateFocusableWindowState()
  }
  override fun setModalBlocked(blocker: Dialog?, blocked: Boolean) {}
  override fun updateMinimumSize() {
    (myAdapter as? LuxWindowAdapter)?.updateMinimumSize()
  }
  override fun updateIconImages() {}
  override fun setOpacity(opacity: Float) {}
  override fun setOpaque(isOpaque: Boolean) {}
  override fun updateWindow() { repaint() }
  override fun repositionSecurityWarning() {}
  override fun dispose() {
    transferFocusToOwnerWindow()
    super.dispose()
  }
  private fun transferFocusToOwnerWindow() {
    // Don't transfer focus if it wasn't moved to our window in Gateway.
    if (!window.isFocused) return
    val ownerWindow = myAdapter.window.owner
    // Try to transfer focus to nearest focusable ancestor (e.g. DetachedFrame created in Gateway).
    // The search stops at the topmost owner even if it is not focusable.
    val frame = generateSequence(ownerWindow) { it.owner }
      .find { it.owner == null || it.isFocusableWindow }
      ?: IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow
    frame?.let {
      if (it.isFocusableWindow) it.requestFocus()
    }
  }
  companion object {
    private val nextId = java.util.concurrent.atomic.AtomicInteger()

    fun create(window: Window, panel: Component?): LuxWindowPeer {
      val lifetime = LifetimeDefinition()
      val adapter: LuxComponentAdapter = if (panel == null) {
        LuxWindowAdapter.create(lifetime, window)
      } else {
        LuxPanelAdapter.create(lifetime, panel, window)
      }
      return LuxWindowPeer(lifetime, adapter)
    }
  }
}
