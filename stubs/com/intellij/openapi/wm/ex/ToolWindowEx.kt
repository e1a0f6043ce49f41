// Stand-in for the IDE's ToolWindowEx: a tool window's decorator, the panel that holds its header and contents.
package com.intellij.openapi.wm.ex

import javax.swing.JComponent

interface ToolWindowEx {
  val decorator: JComponent?
}
