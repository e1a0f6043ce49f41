package com.jetbrains.rd.platform.codeWithMe.control.icons

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import javax.swing.JLabel

class TextIconTest {
  @Test
  fun `paints its text in its colour at its size`() {
    val font = Font(Font.SANS_SERIF, Font.BOLD, 20)
    // Width and height come from the suppliers, not from measuring the text.
    val icon = TextIcon({ 40 }, { 30 }, "AB", Color.RED) { font }
    assertEquals(40, icon.iconWidth)
    assertEquals(30, icon.iconHeight)

    // Paints at (10,10) on a larger image, so any paint outside the 40×30 icon would land in the
    // margin.
    val image = BufferedImage(60, 50, BufferedImage.TYPE_INT_ARGB)
    val g = image.createGraphics()
    icon.paintIcon(JLabel(), g, 10, 10)
    g.dispose()
    var painted = 0
    for (x in 0 until 60) for (y in 0 until 50) {
      val c = Color(image.getRGB(x, y), true)
      if (c.alpha == 0) continue
      painted++
      assertTrue(x in 10 until 50 && y in 10 until 40, "painted outside the icon at $x,$y")
      // Alpha is masked off, so partly covered edge pixels still count as long as their colour is
      // red.
      assertEquals(Color.RED.rgb and 0xffffff, c.rgb and 0xffffff, "not the icon's colour at $x,$y")
    }
    assertTrue(painted > 20)
  }

  @Test
  fun `measures its text with the given font`() {
    val label = JLabel()
    val font = Font(Font.SANS_SERIF, Font.PLAIN, 30)
    // Given a component instead of sizes, the icon measures the text with that component's metrics
    // for the supplied font.
    val icon = TextIcon(label, "Wide text", null) { font }
    assertEquals(label.getFontMetrics(font).stringWidth("Wide text"), icon.iconWidth)
    assertEquals(label.getFontMetrics(font).height, icon.iconHeight)
  }
}
