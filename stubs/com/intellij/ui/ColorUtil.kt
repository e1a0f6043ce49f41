// Stand-in for the IDE's ColorUtil: a colour as hex digits (rrggbb), as HTML wants it after '#'.
package com.intellij.ui

import java.awt.Color

object ColorUtil {
  @JvmStatic fun toHex(color: Color): String = "%02x%02x%02x".format(color.red, color.green, color.blue)
}
