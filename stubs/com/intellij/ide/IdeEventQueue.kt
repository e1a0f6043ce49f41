// Stand-in for the IDE's event queue: an event dispatched through it goes to its source component at once.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.Component

class IdeEventQueue private constructor() {
  fun dispatchEvent(event: AWTEvent) {
    (event.source as? Component)?.dispatchEvent(event)
  }

  companion object {
    private val instance = IdeEventQueue()

    @JvmStatic fun getInstance(): IdeEventQueue = instance
  }
}
