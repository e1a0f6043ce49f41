// Stand-in for the IDE's layered icon: icons painted over each other, each shifted or aligned in the whole.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon
import javax.swing.SwingConstants

class LayeredIcon(layerCount: Int) : Icon {
  private val icons = arrayOfNulls<Icon>(layerCount)
  private val hShifts = IntArray(layerCount)
  private val vShifts = IntArray(layerCount)
  private val constraints = IntArray(layerCount) { -1 }

  fun getIcon(layer: Int): Icon? = icons[layer]

  fun setIcon(icon: Icon?, layer: Int, hShift: Int, vShift: Int) {
    icons[layer] = icon
    hShifts[layer] = hShift
    vShifts[layer] = vShift
    constraints[layer] = -1
  }

  /** Aligns the layer in the whole by a SwingConstants value (CENTER, NORTH, SOUTH_EAST, ...). */
  fun setIcon(icon: Icon?, layer: Int, constraint: Int) {
    icons[layer] = icon
    constraints[layer] = constraint
  }

  private fun shiftedWidth() = icons.indices.filter { icons[it] != null && constraints[it] < 0 }.maxOfOrNull { hShifts[it] + icons[it]!!.iconWidth } ?: 0
  private fun shiftedHeight() = icons.indices.filter { icons[it] != null && constraints[it] < 0 }.maxOfOrNull { vShifts[it] + icons[it]!!.iconHeight } ?: 0

  override fun getIconWidth(): Int = maxOf(shiftedWidth(), icons.filterIndexed { i, icon -> icon != null && constraints[i] >= 0 }.maxOfOrNull { it!!.iconWidth } ?: 0)

  override fun getIconHeight(): Int = maxOf(shiftedHeight(), icons.filterIndexed { i, icon -> icon != null && constraints[i] >= 0 }.maxOfOrNull { it!!.iconHeight } ?: 0)

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val width = iconWidth
    val height = iconHeight
    for (i in icons.indices) {
      val icon = icons[i] ?: continue
      if (constraints[i] < 0) {
        icon.paintIcon(c, g, x + hShifts[i], y + vShifts[i])
        continue
      }
      val dx = when (constraints[i]) {
        SwingConstants.WEST, SwingConstants.NORTH_WEST, SwingConstants.SOUTH_WEST -> 0
        SwingConstants.EAST, SwingConstants.NORTH_EAST, SwingConstants.SOUTH_EAST -> width - icon.iconWidth
        else -> (width - icon.iconWidth) / 2
      }
      val dy = when (constraints[i]) {
        SwingConstants.NORTH, SwingConstants.NORTH_WEST, SwingConstants.NORTH_EAST -> 0
        SwingConstants.SOUTH, SwingConstants.SOUTH_WEST, SwingConstants.SOUTH_EAST -> height - icon.iconHeight
        else -> (height - icon.iconHeight) / 2
      }
      icon.paintIcon(c, g, x + dx, y + dy)
    }
  }
}
