// Stand-in for the IDE's actions: something the user invokes, with its presentation.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import javax.swing.Icon

/** How an action looks in one place: its texts, icons and state; listeners hear every change. */
class Presentation(text: String? = null) {
  private val changes = PropertyChangeSupport(this)
  private val clientProperties = HashMap<String, Any?>()

  var text: String? = text
    set(value) { val old = field; field = value; changes.firePropertyChange("text", old, value) }
  var description: String? = null
    set(value) { val old = field; field = value; changes.firePropertyChange("description", old, value) }
  var icon: Icon? = null
    set(value) { val old = field; field = value; changes.firePropertyChange("icon", old, value) }
  var hoveredIcon: Icon? = null
    set(value) { val old = field; field = value; changes.firePropertyChange("hoveredIcon", old, value) }
  var isEnabled: Boolean = true
    set(value) { val old = field; field = value; changes.firePropertyChange("enabled", old, value) }
  var isVisible: Boolean = true
    set(value) { val old = field; field = value; changes.firePropertyChange("visible", old, value) }
  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) { isEnabled = value; isVisible = value }

  private var disabledIconValue: Icon? = null

  fun getDisabledIcon(): Icon? = disabledIconValue

  fun setDisabledIcon(icon: Icon?) {
    val old = disabledIconValue
    disabledIconValue = icon
    changes.firePropertyChange("disabledIcon", old, icon)
  }

  fun getClientProperty(key: String): Any? = synchronized(clientProperties) { clientProperties[key] }

  fun putClientProperty(key: String, value: Any?) {
    val old = synchronized(clientProperties) { clientProperties.put(key, value) }
    changes.firePropertyChange(key, old, value)
  }

  fun addPropertyChangeListener(listener: PropertyChangeListener) = changes.addPropertyChangeListener(listener)

  fun removePropertyChangeListener(listener: PropertyChangeListener) = changes.removePropertyChangeListener(listener)

  /**
   * Copies only texts and icons; the IDE also copies the enabled and visible state.
   */
  fun copyFrom(other: Presentation) {
    text = other.text
    description = other.description
    icon = other.icon
    hoveredIcon = other.hoveredIcon
  }
}

/** One invocation or update of an action: the project, the presentation to fill, the place and the data around it. */
class AnActionEvent(
  val project: Project?,
  val presentation: Presentation,
  val place: String = "",
  val dataContext: DataContext = DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }
) {
  fun <T> getData(key: DataKey<T>): T? = if (key == CommonDataKeys.PROJECT) key.cast(project) else key.getData(dataContext)
}

/** Which thread the IDE calls an action's update on. */
enum class ActionUpdateThread { BGT, EDT }

abstract class AnAction(text: String? = null) {
  val templatePresentation = Presentation(text)

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}
