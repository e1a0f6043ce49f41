// Stand-in for the IDE's GraphicsConfig: remembers a graphics' composite and hints, so that they can be put back.
package com.intellij.openapi.ui

import java.awt.Graphics
import java.awt.Graphics2D

class GraphicsConfig(graphics: Graphics) {
  private val g = graphics as Graphics2D
  private val composite = g.composite
  private val hints = g.renderingHints

  fun restore() {
    g.composite = composite
    g.setRenderingHints(hints)
  }
}
