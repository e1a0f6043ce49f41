package com.jetbrains.rdclient.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution

/** The thin client's session with the host's project: the project's protocol model, which the host fills. */
@Service(Service.Level.PROJECT)
class FrontendProjectSession(val project: Project) {
  /**
   * One model per project, made with the service.
   */
  internal val protocolModel = Solution()

  companion object {
    /** This process is a thin client: its own client is a guest, not the host. */
    val isFrontend: Boolean get() = ClientId.localId != ClientId.defaultLocalId
  }
}

/**
 * The project's single session, which the platform makes on the first request.
 */
fun Project.getFrontendProjectSession(): FrontendProjectSession = service()

/**
 * Lets callers outside this module reach the internal model.
 */
fun FrontendProjectSession.getProtocolModel(): Solution = protocolModel
