// Stand-in for the IDE's content: one tab of a tool window, its component, name and icon; disposed when the tab closes.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import javax.swing.Icon
import javax.swing.JComponent

class Content(displayName: String) : Disposable {
  private val changes = PropertyChangeSupport(this)

  /** Listeners hear "displayName" and "icon" changes. */
  var displayName: String = displayName
    set(value) {
      val old = field
      field = value
      changes.firePropertyChange("displayName", old, value)
    }
  var icon: Icon? = null
    set(value) {
      val old = field
      field = value
      changes.firePropertyChange("icon", old, value)
    }
  var isCloseable: Boolean = true
  var component: JComponent? = null

  fun addPropertyChangeListener(listener: PropertyChangeListener) = changes.addPropertyChangeListener(listener)

  fun removePropertyChangeListener(listener: PropertyChangeListener) = changes.removePropertyChangeListener(listener)

  override fun dispose() {}
}
