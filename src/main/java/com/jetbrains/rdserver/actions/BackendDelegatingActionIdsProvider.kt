package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.AddToGroupRuleModel
import com.jetbrains.rdserver.core.RemoteProjectSession

/** Tells which actions a guest invokes are run on the host, under which access requirements, and which never are. */
interface BackendDelegatingActionIdsProvider {
  fun getHintParentGroupIds(session: RemoteProjectSession): Map<String, Collection<AddToGroupRuleModel>>
  fun getEditorActionWithImmediateResultIds(session: RemoteProjectSession): Set<String>
  /**
   * The ids of actions this provider has run on the host.
   */
  fun getActionIds(session: RemoteProjectSession): Set<String>
  fun getAccessRequirements(actionId: String, session: RemoteProjectSession): AccessRequirements?
  fun getCallStrategy(actionId: String, session: RemoteProjectSession): ActionCallStrategyKind?
  fun isBlackListed(actionId: String, session: RemoteProjectSession): Boolean
  fun isBlackListed(actionId: String, shortcut: Shortcut, session: RemoteProjectSession): Boolean

  companion object {
    /** The providers registered in plugin.xml as `<backendDelegatingActionIdsProvider implementation/>`. */
    fun getProviders(): List<BackendDelegatingActionIdsProvider> {
      // Without an application there are no providers.
      val application = ApplicationManager.getApplication() ?: return emptyList()
      return application.plugin.extensions("backendDelegatingActionIdsProvider").map {
        // Each entry gets a new instance, in registration order; a class that isn't a provider
        // throws ClassCastException here.
        application.createInstance(Class.forName(it.getValue("implementation"))) as BackendDelegatingActionIdsProvider
      }
    }
  }
}
