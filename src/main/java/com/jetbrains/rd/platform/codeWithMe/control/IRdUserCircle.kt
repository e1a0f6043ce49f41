package com.jetbrains.rd.platform.codeWithMe.control

import com.jetbrains.codeWithMe.model.RdUserModel
import javax.swing.JComponent

/** One session user's circle in the participants widget. */
interface IRdUserCircle {
  val view: JComponent
  /**
   * Set on each refresh from the follow and full-sync status.
   */
  var state: Circle.CircleState

  /** Shows the user: its colours and initial. */
  fun update(userModel: RdUserModel)
}
