// Stand-in for the IDE's icon set: the icons the plug-in uses, painted in code.
package com.intellij.icons

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.Path2D
import javax.swing.Icon

/**
 * Fixed pixel size that ignores the UI scale, unlike the IDE's icons, which load from image files
 * and scale with it.
 */
private class PaintedIcon(private val size: Int, private val painter: Graphics2D.(Int) -> Unit) : Icon {
  override fun getIconWidth() = size
  override fun getIconHeight() = size

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val g2 = g.create() as Graphics2D
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g2.translate(x, y)
      g2.painter(size)
    } finally {
      g2.dispose()
    }
  }
}

private val blue = Color(0x3574F0)
private val grey = Color(0x6C707E)

private fun Graphics2D.centered(text: String, size: Int, style: Int) {
  font = Font(Font.SANS_SERIF, style, size * 3 / 4)
  drawString(text, (size - fontMetrics.stringWidth(text)) / 2f, (size + fontMetrics.ascent - fontMetrics.descent) / 2f)
}

private fun Graphics2D.lock(open: Boolean, color: Color) {
  this.color = color
  stroke = BasicStroke(1.5f)
  drawArc(if (open) 7 else 4, 2, 7, 9, 0, 180)
  if (!open) drawLine(4, 6, 4, 8)
  drawLine(if (open) 14 else 11, 6, if (open) 14 else 11, 8)
  fillRoundRect(2, 8, 12, 7, 2, 2)
}

private fun Graphics2D.people(color: Color) {
  this.color = color
  fillOval(3, 1, 6, 6)
  fillArc(0, 8, 12, 12, 0, 180)
  fillOval(10, 3, 4, 4)
  fillArc(9, 8, 7, 8, 0, 180)
}

object AllIcons {
  object CodeWithMe {
    /** The session button before any session was started. */
    val CwmAccess: Icon = PaintedIcon(16) { people(grey) }

    /** The session is open to guests. */
    val CwmAccessOn: Icon = PaintedIcon(16) { people(blue) }

    /** The session is closed. */
    val CwmAccessOff: Icon = PaintedIcon(16) {
      people(grey)
      color = Color(0xE55765)
      stroke = BasicStroke(1.5f)
      drawLine(1, 15, 15, 1)
    }
  }

  object Actions {
    val Copy: Icon = PaintedIcon(16) {
      color = grey
      stroke = BasicStroke(1.2f)
      drawRoundRect(2, 2, 8, 9, 2, 2)
      color = Color.WHITE
      fillRoundRect(5, 5, 9, 9, 2, 2)
      color = grey
      drawRoundRect(5, 5, 9, 9, 2, 2)
    }

    val Edit: Icon = PaintedIcon(16) {
      color = grey
      fill(Path2D.Float().apply { moveTo(2f, 14f); lineTo(3f, 10f); lineTo(11f, 2f); lineTo(14f, 5f); lineTo(6f, 13f); closePath() })
    }
  }

  object General {
    /** The small triangle beside a button that opens a popup. */
    val ButtonDropTriangle: Icon = PaintedIcon(5) {
      color = grey
      fill(Path2D.Float().apply { moveTo(0f, 1f); lineTo(5f, 1f); lineTo(2.5f, 4f); closePath() })
    }

    val Warning: Icon = PaintedIcon(16) {
      color = Color(0xFFAF0F)
      fill(Path2D.Float().apply { moveTo(8f, 1f); lineTo(15f, 14f); lineTo(1f, 14f); closePath() })
      color = Color.BLACK
      fillRect(7, 5, 2, 5)
      fillRect(7, 11, 2, 2)
    }

    val QuestionDialog: Icon = PaintedIcon(32) { size ->
      color = blue
      fillOval(0, 0, size, size)
      color = Color.WHITE
      centered("?", size, Font.BOLD)
    }

    val Settings: Icon = PaintedIcon(16) { size ->
      color = grey
      stroke = BasicStroke(2f)
      for (i in 0 until 8) {
        val a = Math.PI / 4 * i
        drawLine(8 + (4 * Math.cos(a)).toInt(), 8 + (4 * Math.sin(a)).toInt(), 8 + (7 * Math.cos(a)).toInt(), 8 + (7 * Math.sin(a)).toInt())
      }
      stroke = BasicStroke(1.5f)
      drawOval(4, 4, size - 8, size - 8)
    }
  }

  object Icons {
    object Ide {
      /** The arrow of a menu item that opens a submenu. */
      val MenuArrow: Icon = PaintedIcon(16) {
        color = grey
        fillPolygon(intArrayOf(6, 11, 6), intArrayOf(4, 8, 12), 3)
      }
    }
  }

  object Ide {
    val Readonly: Icon = PaintedIcon(16) { lock(false, grey) }

    val Readwrite: Icon = PaintedIcon(16) { lock(true, blue) }
  }
}
