package com.jetbrains.rdserver.connection

import com.intellij.openapi.project.Project

/** The project's remote sessions: the connection manager that lets guests in. */
class SessionRegistry(private val project: Project) {
  /**
   * Made on the first request, then shared by every caller for the project.
   */
  private val connectionManager by lazy { ConnectionManager(project) }

  fun getManager(): ConnectionManager = connectionManager

  companion object {
    fun getInstance(project: Project): SessionRegistry = project.getService(SessionRegistry::class.java)
  }
}
