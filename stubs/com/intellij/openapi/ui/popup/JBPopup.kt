// Stand-in for the IDE's popups: a popup, its listener and its close event.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint

interface JBPopup {
  fun show(point: RelativePoint)

  /** Closes the popup unless its cancel callback refuses. */
  fun cancel()

  val isVisible: Boolean
}

interface JBPopupListener {
  fun beforeShown(event: LightweightWindowEvent) {}

  fun onClosed(event: LightweightWindowEvent) {}
}

class LightweightWindowEvent(val popup: JBPopup, val isOk: Boolean = false)
