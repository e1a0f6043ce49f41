// Stand-in for the IDE's "got it" tooltip: here only its anchor points, which tell where below or beside a component to show.
package com.intellij.ui

import java.awt.Component
import java.awt.Point

object GotItTooltip {
  @JvmField val BOTTOM_LEFT: (Component) -> Point = { Point(0, it.height) }
  @JvmField val BOTTOM_MIDDLE: (Component) -> Point = { Point(it.width / 2, it.height) }
}
