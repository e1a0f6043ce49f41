// Stand-in for the IDE's UI scale: sizes scaled by the user scale factor (the system property ide.ui.scale, 1 by default).
package com.intellij.ui.scale

object JBUIScale {
  @JvmStatic fun scale(): Float = System.getProperty("ide.ui.scale")?.toFloatOrNull() ?: 1f

  @JvmStatic fun scale(value: Float): Float = value * scale()

  /**
   * Truncates (3 at scale 1.5 gives 4), where the IDE rounds to 5.
   */
  @JvmStatic fun scale(value: Int): Int = (value * scale()).toInt()

  /** The IDE sets the user scale factor when its scale setting changes. */
  @JvmStatic fun setUserScaleFactor(value: Float) { System.setProperty("ide.ui.scale", value.toString()) }
}
