// Stand-in for the IDE's actions: something the user invokes, with its presentation.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import javax.swing.Icon

class Presentation(var text: String? = null) {
  var isEnabled: Boolean = true
  var isVisible: Boolean = true

  private var disabledIconValue: Icon? = null
  private val clientProperties = HashMap<String, Any?>()

  fun getDisabledIcon(): Icon? = disabledIconValue

  fun setDisabledIcon(icon: Icon?) { disabledIconValue = icon }

  fun getClientProperty(key: String): Any? = synchronized(clientProperties) { clientProperties[key] }

  fun putClientProperty(key: String, value: Any?) { synchronized(clientProperties) { clientProperties[key] = value } }
}

class AnActionEvent(val project: Project?, val presentation: Presentation, val place: String = "")

abstract class AnAction(text: String? = null) {
  val templatePresentation = Presentation(text)

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}
}
