// Stand-in for the IDE's UIUtil: theme colours the plug-in uses (the IDE's light theme values).
package com.intellij.util.ui

import java.awt.Color

object UIUtil {
  /** The colour of hints and context help under a control. */
  @JvmStatic fun getContextHelpForeground(): Color = Color(0x818594)
}
