// Stand-in for the IDE's lightweight hint: a component shown over an editor; hiding it tells its hint listeners.
package com.intellij.ui

import java.util.EventListener
import java.util.EventObject
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

interface HintListener : EventListener {
  fun hintHidden(event: EventObject)
}

open class LightweightHint(val component: JComponent) {
  private val listeners = CopyOnWriteArrayList<HintListener>()
  var isVisible = true
    private set

  fun addHintListener(listener: HintListener) { listeners += listener }

  fun removeHintListener(listener: HintListener) { listeners -= listener }

  fun hide() {
    if (!isVisible) return
    isVisible = false
    listeners.forEach { it.hintHidden(EventObject(this)) }
  }
}
