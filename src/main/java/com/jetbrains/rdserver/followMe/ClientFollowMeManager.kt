package com.jetbrains.rdserver.followMe

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager

/** Following as one client of a project sees it: who follows this client. */
class ClientFollowMeManager private constructor(private val session: ClientProjectSession) {
  private val followMe get() = FollowMeManager.getInstance(session.project)

  /**
   * The followers are the keys whose leader is this client. E.g. leaders {A→C, B→C, C→A} give C
   * the followers [A, B].
   */
  val followers: List<ClientId> get() = followMe.leaders.filterValues { it == session.clientId }.keys.toList()

  val followerSessions: List<ClientProjectSession>
    get() = followers.mapNotNull { ClientSessionsManager.getProjectSession(session.project, it) }

  /**
   * True only when each of the two follows the other.
   */
  fun isFullSyncWith(clientId: ClientId): Boolean = followMe.isFullSyncBetween(clientId, session.clientId)

  fun isFullSyncWith(session: ClientProjectSession): Boolean = isFullSyncWith(session.clientId)

  companion object {
    fun getInstance(session: ClientProjectSession): ClientFollowMeManager = ClientFollowMeManager(session)
  }
}
