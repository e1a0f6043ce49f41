// Stand-in for the IDE's InternalDecoratorImpl: a tool window's panel with an optional header above the selected tab.
package com.intellij.toolWindow

import com.intellij.openapi.util.Key
import com.intellij.ui.content.ContentManager
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class InternalDecoratorImpl(val contentManager: ContentManager) : JPanel(BorderLayout()) {
  /** Shown above the contents; null removes it. */
  var headerComponent: JComponent? = null
    set(value) {
      field?.let { remove(it) }
      field = value
      value?.let { add(it, BorderLayout.NORTH) }
      revalidate()
      repaint()
    }

  private var shownContent: JComponent? = null

  /** Puts the selected tab's component below the header. */
  fun updateContent() {
    val component = contentManager.selectedContent?.component
    if (component === shownContent) return
    shownContent?.let { remove(it) }
    shownContent = component
    component?.let { add(it, BorderLayout.CENTER) }
    revalidate()
    repaint()
  }

  companion object {
    /** Client property: true while the tool window is shared with guests. */
    @JvmField val SHARED_ACCESS_KEY: Key<Boolean> = Key.create("SHARED_ACCESS_KEY")
  }
}
