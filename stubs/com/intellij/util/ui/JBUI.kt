// Stand-in for the IDE's JBUI: empty borders and the theme colours the plug-in uses (the IDE's light theme values).
package com.intellij.util.ui

import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
  object Borders {
    fun empty(): Border = BorderFactory.createEmptyBorder()

    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)
  }

  object CurrentTheme {
    object Validator {
      fun warningBackgroundColor(): Color = Color(0xFFF6DE)

      fun warningBorderColor(): Color = Color(0xFED277)
    }
  }
}
