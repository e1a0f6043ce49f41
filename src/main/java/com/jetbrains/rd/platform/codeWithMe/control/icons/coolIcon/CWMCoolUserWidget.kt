package com.jetbrains.rd.platform.codeWithMe.control.icons.coolIcon

import com.jetbrains.rd.platform.codeWithMe.control.CWMDrawingData
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JComponent

/** The ring drawn around a user's avatar: none, following the user, or in full sync with the user. */
enum class CWMCoolUserWidgetStroke { None, Follow, FullSync }

/** The new UI's user avatar: a disc in [getBackground] with one letter in [getForeground], and its ring. */
class CWMCoolUserWidget(private var letter: Char) : JComponent() {
  private var stroke = CWMCoolUserWidgetStroke.None

  init {
    preferredSize = Dimension(CWMDrawingData.circleSize, CWMDrawingData.circleSize)
  }

  fun getStroke(): CWMCoolUserWidgetStroke = stroke

  fun setStroke(stroke: CWMCoolUserWidgetStroke) {
    // Does not repaint; the change shows at the next paint.
    this.stroke = stroke
  }

  fun setChar(letter: Char) {
    // Does not repaint either.
    this.letter = letter
  }

  override fun paintComponent(graphics: Graphics) {
    // Paints on a copy so the hints and stroke do not reach other painting; the copy is disposed
    // at the end.
    val g = graphics.create() as Graphics2D
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    val ring = CWMDrawingData.strokeWidth
    // Leaves room for the ring. At 26 px, size = 26 - 4 - 3 = 19, and the disc starts at 3.
    val size = minOf(width, height) - 2 * ring.toInt() - 3
    val x = (width - size) / 2
    val y = (height - size) / 2
    val strokeColor = when (stroke) {
      CWMCoolUserWidgetStroke.None -> null
      CWMCoolUserWidgetStroke.Follow -> CWMDrawingData.followStroke
      CWMCoolUserWidgetStroke.FullSync -> CWMDrawingData.fullSyncStroke
    }
    if (strokeColor != null) {
      g.color = strokeColor
      g.stroke = BasicStroke(ring)
      // The ring is drawn before the disc, so the disc paints over the ring's inner edge.
      g.drawOval(x - 2, y - 2, size + 3, size + 3)
    }
    // With no colours set, the disc falls back to grey and the letter to white.
    g.color = background ?: Color.GRAY
    g.fillOval(x, y, size, size)
    g.font = CWMDrawingData.font
    g.color = foreground ?: Color.WHITE
    val text = letter.toString()
    val metrics = g.fontMetrics
    g.drawString(text, (width - metrics.stringWidth(text)) / 2, (height - metrics.height) / 2 + metrics.ascent)
    g.dispose()
  }
}
