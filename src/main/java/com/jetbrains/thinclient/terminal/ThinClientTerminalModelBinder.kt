package com.jetbrains.thinclient.terminal

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.codeWithMe.model.terminalModel
import com.jetbrains.rdclient.client.FrontendProjectSession
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel

/** When the thin client opens the host's project, its terminals join the host's shared terminal sessions. */
internal class ThinClientTerminalModelBinder : ProjectActivity {
  override suspend fun execute(project: Project) {
    // The host's own process runs this activity too. Only the thin client has a protocol model
    // with the host's terminals to bind.
    if (!FrontendProjectSession.isFrontend) return
    ThinClientTerminalHost.getInstance(project).bindWithModel(project.getFrontendProjectSession().getProtocolModel().terminalModel)
  }
}
