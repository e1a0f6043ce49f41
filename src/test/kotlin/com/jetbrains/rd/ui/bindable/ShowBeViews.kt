package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.DefiniteProgress
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.BorderLayout
import javax.swing.JFrame
import javax.swing.SwingUtilities

/** Shows a grid (two labels and a button) above a tree grid (the tests' sample) above a progress, in a window: needs a display. */
fun main() {
  val project = openTestProject()
  val lifetime = LifetimeDefinition()
  // Views are built on the Swing event thread.
  SwingUtilities.invokeLater {
    val name = label("Name:")
    // Index 0 makes 'C' the mnemonic, and the label targets the control whose id is "ok", as in
    // GridViewControlTest.
    val city = label("City").apply { shortcutIndex.set(0); target.set("ok") }
    val grid = getView(gridOf(name, city, button("OK").apply { controlId.set("ok") }), lifetime, project)
    JFrame("Be views").apply {
      // Closing the window ends the process; the lifetime is never terminated.
      defaultCloseOperation = JFrame.EXIT_ON_CLOSE
      add(grid, BorderLayout.NORTH)
      add(getView(sampleTreeGrid(), lifetime, project), BorderLayout.CENTER)
      val progress = DefiniteProgress(label("Indexing"), label("Scanning files")).apply { fraction.set(0.4) }
      add(getView(BeProgress().apply { this.progress.set(progress) }, lifetime, project), BorderLayout.SOUTH)
      setSize(420, 260)
      setLocation(20, 20)
      isVisible = true
    }
  }
}
