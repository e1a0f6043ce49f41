// Stand-in for the IDE's actions: something the user invokes, with its presentation.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class Presentation(var text: String? = null) {
  var isEnabled: Boolean = true
  var isVisible: Boolean = true
}

class AnActionEvent(val project: Project?, val presentation: Presentation, val place: String = "")

abstract class AnAction(text: String? = null) {
  val templatePresentation = Presentation(text)

  abstract fun actionPerformed(e: AnActionEvent)

  open fun update(e: AnActionEvent) {}
}
