// Stand-in for the IDE's ActionGroup: an action that holds child actions.
package com.intellij.openapi.actionSystem

abstract class ActionGroup(text: String? = null) : AnAction(text) {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  /** A group is opened, not performed. */
  override fun actionPerformed(e: AnActionEvent) {}
}
