package com.jetbrains.rd.ui.bindable

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.BorderLayout
import javax.swing.JFrame
import javax.swing.SwingUtilities

/** Shows a grid (two labels and a button) above a tree grid (the tests' sample) in a window: needs a display. */
fun main() {
  val project = openTestProject()
  val lifetime = LifetimeDefinition()
  SwingUtilities.invokeLater {
    val name = label("Name:")
    val city = label("City").apply { shortcutIndex.set(0); target.set("ok") }
    val grid = getView(gridOf(name, city, button("OK").apply { controlId.set("ok") }), lifetime, project)
    JFrame("Be views").apply {
      defaultCloseOperation = JFrame.EXIT_ON_CLOSE
      add(grid, BorderLayout.NORTH)
      add(getView(sampleTreeGrid(), lifetime, project), BorderLayout.CENTER)
      setSize(420, 260)
      setLocation(20, 20)
      isVisible = true
    }
  }
}
