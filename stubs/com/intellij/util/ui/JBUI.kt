// Stand-in for the IDE's JBUI: empty borders and the theme colours the plug-in uses (the IDE's light theme values).
package com.intellij.util.ui

import com.intellij.ui.scale.JBUIScale
import java.awt.Color
import java.awt.Dimension
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.border.Border

object JBUI {
  @JvmStatic fun scale(value: Int): Int = JBUIScale.scale(value)

  @JvmStatic fun size(width: Int, height: Int): Dimension = Dimension(scale(width), scale(height))

  object Borders {
    fun empty(): Border = BorderFactory.createEmptyBorder()

    // Unlike JBUI, whose empty borders scale their insets, this stub keeps them unscaled.
    fun empty(top: Int, left: Int, bottom: Int, right: Int): Border = BorderFactory.createEmptyBorder(top, left, bottom, right)

    fun empty(insets: Insets): Border = empty(insets.top, insets.left, insets.bottom, insets.right)
  }

  object CurrentTheme {
    object IconBadge {
      @JvmField val SUCCESS: Color = Color(0x5FB865)
    }

    object ActionButton {
      fun hoverBackground(): Color = Color(0xDFE1E5)
    }

    object Toolbar {
      fun toolbarButtonInsets(isMainToolbar: Boolean): Insets = if (isMainToolbar) Insets(0, 2, 0, 2) else Insets(1, 1, 1, 1)
    }

    object Validator {
      fun warningBackgroundColor(): Color = Color(0xFFF6DE)

      fun warningBorderColor(): Color = Color(0xFED277)
    }
  }
}
