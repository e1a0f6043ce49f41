package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.platform.client.ProtocolProjectSession

/** A guest's session with the host's IDE. */
class RemoteAppSession(override val clientId: ClientId, val name: String) : ClientAppSession

/**
 * A guest's session with one of the host's projects: the protocol model it shares with the guest ([solution]) and its
 * own services, the `<projectService client="...">` entries of plugin.xml, made when the guest is admitted
 * ([createServices]) and disposed with the session.
 */
class RemoteProjectSession(override val appSession: RemoteAppSession, override val project: Project)
  : ComponentManager(clientServices(project)), ProtocolProjectSession {
  /**
   * Always the app session's id, so both of a guest's sessions share it.
   */
  override val clientId: ClientId get() = appSession.clientId
  val solution = Solution()

  /**
   * Both supertypes have getService; this takes ComponentManager's.
   */
  override fun <T> getService(serviceClass: Class<T>): T = super<ComponentManager>.getService(serviceClass)

  /**
   * Requesting each service once makes it now, by interface name where one is given.
   */
  fun createServices() = clientServices(project).keys.forEach { getService(Class.forName(it, true, javaClass.classLoader)) }

  private companion object {
    /**
     * Only entries with a client attribute count; each is keyed by its interface, or by its
     * implementation when there is none.
     */
    fun clientServices(project: Project): Map<String, String> = project.application.plugin.extensions("projectService")
      .filter { it["client"] != null }
      .associate { (it["serviceInterface"] ?: it.getValue("serviceImplementation")) to it.getValue("serviceImplementation") }
  }
}
