// Stand-in for the IDE's UI settings: the IDE scale among them; a change is applied (the UI scale follows the IDE scale) and told to the listeners once fired.
package com.intellij.ide.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.scale.JBUIScale
import java.util.concurrent.CopyOnWriteArrayList

class UISettings {
  var ideScale: Float = JBUIScale.scale()

  private val listeners = CopyOnWriteArrayList<(UISettings) -> Unit>()

  fun addUISettingsListener(listener: (UISettings) -> Unit, parent: Disposable) {
    listeners += listener
    Disposer.register(parent, Disposable { listeners -= listener })
  }

  fun fireUISettingsChanged() {
    JBUIScale.setUserScaleFactor(ideScale)
    for (listener in listeners) listener(this)
  }

  companion object {
    private val instance = UISettings()

    @JvmStatic fun getInstance(): UISettings = instance
  }
}
