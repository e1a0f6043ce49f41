// Stand-in for the IDE's icon manager: here the badge it puts on icons (a coloured dot in the top right corner).
package com.intellij.ui

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.Icon

class IconManager private constructor() {
  fun withIconBadge(icon: Icon?, color: Color): Icon = BadgedIcon(icon, color)

  class BadgedIcon(val icon: Icon?, val color: Color) : Icon {
    override fun getIconWidth(): Int = icon?.iconWidth ?: 16
    override fun getIconHeight(): Int = icon?.iconHeight ?: 16

    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      icon?.paintIcon(c, g, x, y)
      val g2 = g.create() as Graphics2D
      try {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        val size = maxOf(4, iconWidth / 3)
        g2.color = color
        g2.fillOval(x + iconWidth - size, y, size, size)
      } finally {
        g2.dispose()
      }
    }
  }

  companion object {
    private val instance = IconManager()

    @JvmStatic fun getInstance(): IconManager = instance
  }
}
