// Stand-in for the IDE's action registry as the action configuration customizers see it while the actions load.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction

interface ActionRuntimeRegistrar {
  fun getActionOrStub(actionId: String): AnAction?

  /** Puts the action in place of the one registered under the id. */
  fun replaceAction(actionId: String, newAction: AnAction)
}
