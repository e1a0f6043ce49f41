// Stand-in for the IDE's UIUtil: theme colours the plug-in uses (the IDE's light theme values).
package com.intellij.util.ui

import java.awt.Color

object UIUtil {
  /** The colour of hints and context help under a control. */
  @JvmStatic fun getContextHelpForeground(): Color = Color(0x818594)

  /** A list row's background: white, or the selection colour (paler when the list has no focus). */
  @JvmStatic fun getListBackground(isSelected: Boolean, hasFocus: Boolean): Color =
    if (!isSelected) Color.WHITE else if (hasFocus) Color(0xD5E1FF) else Color(0xDFE1E5)
}
