// Stand-in for the IDE's content: one tab of a tool window, its component and name; disposed when the tab closes.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import javax.swing.JComponent

class Content(var displayName: String) : Disposable {
  var component: JComponent? = null

  override fun dispose() {}
}
