package com.jetbrains.rd.platform.codeWithMe.control

import java.awt.Color
import java.awt.Font

/** Sizes, fonts and colours of the user circles. */
object CWMDrawingData {
  /**
   * In pixels; both the classic and the new UI circles take this as their preferred size.
   */
  const val circleSize = 26
  const val strokeWidth = 2f
  val font = Font(Font.SANS_SERIF, Font.BOLD, 12)

  /** The ring of a followed user, and of a user in full sync. */
  val followStroke = Color(0x3574F0)
  val fullSyncStroke = Color(0x5FB865)

  /** The status line in a circle's tooltip. */
  val toolTipForeground = Color(0x818594)
}
