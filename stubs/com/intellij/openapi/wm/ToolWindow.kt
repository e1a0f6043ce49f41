// Stand-in for the IDE's tool window: its tabs, shown or hidden.
package com.intellij.openapi.wm

import com.intellij.ui.content.ContentManager

class ToolWindow(val id: String) {
  val contentManager = ContentManager()

  @Volatile var isVisible: Boolean = false
    private set

  fun show() { isVisible = true }

  fun hide() { isVisible = false }
}
