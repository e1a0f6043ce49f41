package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Toggleable
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

/** Keeps the session button pressed while its popup shows. */
class CWMShowPopupActionCwmShowPopupButtonShowPopupClosure(private val presentation: Presentation) : PopupMenuListener {
  override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) = Toggleable.setSelected(presentation, true)

  /**
   * Cancelling also unpresses the button, so it never stays selected after the popup goes away.
   */
  override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) = Toggleable.setSelected(presentation, false)

  override fun popupMenuCanceled(e: PopupMenuEvent) = Toggleable.setSelected(presentation, false)
}
