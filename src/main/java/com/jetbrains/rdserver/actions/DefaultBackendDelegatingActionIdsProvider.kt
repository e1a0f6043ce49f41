package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.Shortcut
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.AddToGroupRuleModel
import com.jetbrains.rd.platform.codeWithMe.debugger.CommonDebuggerHost
import com.jetbrains.rd.util.Logger
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.trace
import com.jetbrains.rdserver.core.RemoteProjectSession

class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {
  companion object {
    private val logger: Logger = getLogger<DefaultBackendDelegatingActionIdsProvider>()

    private val PARENT_GROUP_HINTS: Map<String, List<AddToGroupRuleModel>> = emptyMap()

    private val ACTION_TO_STRATEGY: Map<String, ActionCallStrategyKind> = emptyMap()

    private val EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS: Map<String, AccessRequirements.Listed> = emptyMap()

    private val ACTION_IDS: Map<String, AccessRequirements> = emptyMap()

    private val BLACK_LISTED_ACTION_IDS: Set<String> = emptySet()

    private val WEAK_BLACK_LISTED_ACTION_IDS: Map<String, AccessRequirements.Listed> = emptyMap()

    private val BLACK_LISTED_SUBSTRINGS: Set<String> = emptySet()

    private val DEBUGGER_WHITE_LISTED_IDS: Map<String, AccessRequirements.Listed> = emptyMap()

    // maps a shortcut to the only action that may still use it
    private val BLACK_LISTED_SHORTCUTS: Map<Shortcut, String> = emptyMap()

    private fun <T : RuntimeException> passThrough(t: T): T = t
  }

  private val conditionallyWhiteListedIds: Map<String, AccessRequirements>
    get() {
      return if (CommonDebuggerHost.useBeControls)
        DEBUGGER_WHITE_LISTED_IDS
      else
        emptyMap()
    }

  override fun getHintParentGroupIds(session: RemoteProjectSession): Map<String, Collection<AddToGroupRuleModel>> {
    return PARENT_GROUP_HINTS
  }

  override fun getEditorActionWithImmediateResultIds(session: RemoteProjectSession): Set<String> {
    return EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS.keys
  }

  override fun getActionIds(session: RemoteProjectSession): Set<String> {
    val backendDelegatedActionIds = ACTION_IDS.keys
    val conditionalBackendDelegatedActionIds = conditionallyWhiteListedIds.keys
    val backendDelegatedActionIdsByHints = ACTION_TO_STRATEGY
      .filter { (_, value) ->
        value == ActionCallStrategyKind.Backend || value == ActionCallStrategyKind.BackendWhenAvailableByHint
      }
      .keys

    return backendDelegatedActionIds + conditionalBackendDelegatedActionIds + backendDelegatedActionIdsByHints
  }

  override fun getAccessRequirements(actionId: String, session: RemoteProjectSession): AccessRequirements? {
    ACTION_IDS[actionId]?.let { return it }
    conditionallyWhiteListedIds[actionId]?.let { return it }
    EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS[actionId]?.let { return it }
    return WEAK_BLACK_LISTED_ACTION_IDS[actionId]
  }

  override fun getCallStrategy(actionId: String, session: RemoteProjectSession): ActionCallStrategyKind? {
    return ACTION_TO_STRATEGY[actionId]
  }

  override fun isBlackListed(actionId: String, session: RemoteProjectSession): Boolean {
    val blackListed = BLACK_LISTED_ACTION_IDS.contains(actionId)
    val weakBlackListed = WEAK_BLACK_LISTED_ACTION_IDS.containsKey(actionId)
    val containsBlackListedSubstring = BLACK_LISTED_SUBSTRINGS.any { actionId.contains(it) }
    val result = blackListed || weakBlackListed || containsBlackListedSubstring
    if (result) {
      logger.trace {
        b(1372958250 + 12911, 1372958250 + 15859, 72723759233045L.toInt()) + actionId +
                b(1372958250 + 12910, 1372958250 - 7542, 72723759233045L.toInt()) + blackListed +
                b(1372958250 + 12913, 1372958250 + 15170, 72723759233045L.toInt()) + weakBlackListed +
                b(1372958250 + 12912, -1372958250 - 6436, 72723759233045L.toInt()) + containsBlackListedSubstring
      }
    }
    return result
  }

  override fun isBlackListed(actionId: String, shortcut: Shortcut, session: RemoteProjectSession): Boolean {
    if (shortcut.isUpperLetter()) {
      return true
    }
    if (shortcut.isSingleFirstLetter()) {
      return true
    }

    val exceptForActionId = BLACK_LISTED_SHORTCUTS[shortcut] ?: return false
    return actionId != exceptForActionId
  }
}
