package com.jetbrains.rd.platform.codeWithMe.control

import net.miginfocom.swing.MigLayout
import javax.swing.JPanel

/** The participants widget's panel: it holds the circles of [control]. */
class CWMControlPanel(val control: CWMControl, layout: MigLayout) : JPanel(layout) {
  init {
    // Transparent, so the frame's background shows behind the circles.
    isOpaque = false
  }
}
