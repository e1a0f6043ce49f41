// Stand-in for the IDE's focus manager: the IDE frame that has (or, when none has, last showed with) the focus.
package com.intellij.openapi.wm

import java.awt.Window

class IdeFocusManager private constructor() {
  val lastFocusedIdeWindow: Window?
    get() = Window.getWindows().filter { it is IdeFrame && it.isShowing }.let { frames -> frames.firstOrNull { it.isFocused } ?: frames.lastOrNull() }

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic fun getGlobalInstance(): IdeFocusManager = instance
  }
}
