package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rdserver.permissions.impl.SharedPermissionManager

/** What one guest may do in the project, from the host's shared permissions. */
class ClientPermissionManager private constructor(private val session: ClientProjectSession) {
  /**
   * Looked up on each use.
   */
  private val shared get() = SharedPermissionManager.getInstance(session.project)

  /** The host's status-bar widgets are host UI the guest works: they come with tool-window access. */
  fun hasStatusBarWidgetAccess(): Boolean = shared.getToolWindowAccess(session.clientId) != ToolWindowAccessLevel.Disabled

  companion object {
    fun getInstance(session: ClientProjectSession): ClientPermissionManager = ClientPermissionManager(session)
  }
}
