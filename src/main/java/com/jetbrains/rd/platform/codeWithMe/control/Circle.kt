package com.jetbrains.rd.platform.codeWithMe.control

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JComponent

/** The classic UI's user circle: a disc in the user's colour with the user's initials, ringed while followed. */
open class Circle {
  enum class CircleState { NORMAL, FOLLOWED, FULL_SYNC }

  private var circleColor: Color = Color.GRAY
  private var initials = ""
  private var nameColor: Color = Color.WHITE

  val view: JComponent = object : JComponent() {
    init {
      preferredSize = Dimension(CWMDrawingData.circleSize, CWMDrawingData.circleSize)
    }

    // Paints on a copy of the Graphics, so the hints and stroke set there do not leak; paintCircle
    // disposes the copy.
    override fun paintComponent(g: Graphics) = paintCircle(g.create() as Graphics2D, width, height)
  }

  /** A hovered circle is drawn lighter. */
  var hovered = false
    set(value) {
      field = value
      view.repaint()
    }

  var state = CircleState.NORMAL
    set(value) {
      field = value
      view.repaint()
    }

  fun updateCircleColor(color: Color) {
    circleColor = color
    view.repaint()
  }

  fun updateName(name: String, color: Color) {
    // Takes the first letters of the first two words, upper-cased. E.g. "ann lee smith" gives
    // "AL"; a blank name gives no initials.
    initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
    nameColor = color
    view.repaint()
  }

  private fun paintCircle(g: Graphics2D, width: Int, height: Int) {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    val ring = CWMDrawingData.strokeWidth.toInt()
    // Leaves room for the ring. At 26 px, size = 26 - 4 - 1 = 21, and the disc starts at (26 - 21)
    // / 2 = 2.
    val size = minOf(width, height) - 2 * ring - 1
    val x = (width - size) / 2
    val y = (height - size) / 2
    g.color = if (hovered) circleColor.brighter() else circleColor
    g.fillOval(x, y, size, size)
    val ringColor = when (state) {
      CircleState.NORMAL -> null
      CircleState.FOLLOWED -> CWMDrawingData.followStroke
      CircleState.FULL_SYNC -> CWMDrawingData.fullSyncStroke
    }
    if (ringColor != null) {
      g.color = ringColor
      g.stroke = BasicStroke(CWMDrawingData.strokeWidth)
      // The 2 px stroke runs along the disc's edge, extended outward by half the ring width.
      g.drawOval(x - ring / 2, y - ring / 2, size + ring, size + ring)
    }
    // Two letters get the smaller size so that they fit.
    g.font = CWMDrawingData.font.deriveFont(if (initials.length > 1) 10f else 12f)
    g.color = nameColor
    val metrics = g.fontMetrics
    // Centres the text: the baseline sits at half the free height plus the ascent.
    g.drawString(initials, (width - metrics.stringWidth(initials)) / 2, (height - metrics.height) / 2 + metrics.ascent)
    g.dispose()
  }
}
