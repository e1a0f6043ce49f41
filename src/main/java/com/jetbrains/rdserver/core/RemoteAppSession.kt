package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.platform.client.ProtocolProjectSession

/** A guest's session with the host's IDE. */
class RemoteAppSession(override val clientId: ClientId, val name: String) : ClientAppSession

/** A guest's session with one of the host's projects. */
class RemoteProjectSession(override val appSession: RemoteAppSession, override val project: Project) : ProtocolProjectSession {
  override val clientId: ClientId get() = appSession.clientId

  /** The protocol model shared with this guest for the project. */
  val solution = Solution()
}
