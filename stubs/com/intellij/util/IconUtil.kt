// Stand-in for the IDE's icon helpers: empty icons and icons painted over in one colour.
package com.intellij.util

import java.awt.AlphaComposite
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object IconUtil {
  private class EmptyIcon(private val size: Int) : Icon {
    override fun getIconWidth() = size
    override fun getIconHeight() = size
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {}
  }

  /** An empty icon of the size of the IDE's node icons (16 px; with showRealSize the same, here). */
  @JvmStatic fun getEmptyIcon(showRealSize: Boolean): Icon = EmptyIcon(16)

  /** The icon with every painted pixel in the colour, its transparency kept. */
  @JvmStatic fun colorize(source: Icon, color: Color): Icon {
    val image = BufferedImage(maxOf(1, source.iconWidth), maxOf(1, source.iconHeight), BufferedImage.TYPE_INT_ARGB)
    val g = image.createGraphics()
    try {
      source.paintIcon(null, g, 0, 0)
      g.composite = AlphaComposite.SrcIn
      g.color = color
      g.fillRect(0, 0, image.width, image.height)
    } finally {
      g.dispose()
    }
    return ImageIcon(image)
  }
}
