// Stand-in for the IDE's text attributes of a fragment: its style and colour; links are blue.
package com.intellij.ui

import java.awt.Color
import java.awt.Font

class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  companion object {
    const val STYLE_PLAIN = Font.PLAIN

    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, null)
    @JvmField val LINK_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color(0x2470B3))
  }
}
