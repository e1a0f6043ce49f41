package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.util.Condition

/** Picks, among the session buttons in a frame, one that is on screen. */
object CWMShowPopupActionCompanionFindCurrentShowPopupButtonClosure : Condition<CWMShowPopupAction.CwmShowPopupButton> {
  /**
   * A button in a hidden toolbar or frame does not count.
   */
  override fun value(t: CWMShowPopupAction.CwmShowPopupButton): Boolean = t.isShowing
}
