// Stand-in for the IDE's duplex console: two consoles in one place (a debugger's output and its own console, say),
// one of them shown at a time.
package com.intellij.execution.console

import java.awt.CardLayout
import javax.swing.JComponent
import javax.swing.JPanel

class DuplexConsoleView<S : JComponent, T : JComponent>(val primaryConsole: S, val secondaryConsole: T) : JPanel(CardLayout()) {
  var isPrimaryConsoleEnabled = true
    private set

  init {
    add(primaryConsole, "primary")
    add(secondaryConsole, "secondary")
  }

  fun enableConsole(primary: Boolean) {
    isPrimaryConsoleEnabled = primary
    (layout as CardLayout).show(this, if (primary) "primary" else "secondary")
  }
}
