// Stand-in for the IDE's terminal widget API: a terminal shown in a Swing component.
package com.intellij.terminal.ui

import javax.swing.JComponent

interface TerminalWidget {
  val component: JComponent
}
