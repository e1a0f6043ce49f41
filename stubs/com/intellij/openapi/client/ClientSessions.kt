// Stand-in for the IDE's client sessions: the local client's, and each remote client's while registered.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

enum class ClientKind {
  LOCAL, CONTROLLER, GUEST, REMOTE, ALL;

  fun matches(session: ClientSession): Boolean = when (this) {
    LOCAL -> session.isLocal
    CONTROLLER -> session.isController
    GUEST -> session.isGuest
    REMOTE -> session.isRemote
    ALL -> true
  }
}

interface ClientSession {
  val clientId: ClientId
  val isLocal: Boolean get() = clientId == ClientId.localId
  val isRemote: Boolean get() = !isLocal
  val isController: Boolean get() = false
  val isGuest: Boolean get() = isRemote && !isController
  /**
   * Always throws here, whereas the IDE's client sessions do hold per-client services.
   */
  fun <T> getService(serviceClass: Class<T>): T = error("${serviceClass.name}: no client services in this session")
}

interface ClientAppSession : ClientSession

interface ClientProjectSession : ClientSession {
  val project: Project
  val appSession: ClientAppSession
}

object ClientSessionsManager {
  private class LocalAppSession : ClientAppSession {
    override val clientId: ClientId get() = ClientId.localId
  }

  private class LocalProjectSession(override val project: Project, override val appSession: ClientAppSession) : ClientProjectSession {
    override val clientId: ClientId get() = ClientId.localId
  }

  private val local = LocalAppSession()
  private val appSessions = CopyOnWriteArrayList<ClientAppSession>()
  private val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()

  /** The session is known until the disposable is disposed. */
  @JvmStatic fun registerSession(disposable: Disposable, session: ClientSession) {
    val list: MutableList<ClientSession> = if (session is ClientProjectSession) projectSessions.asClientSessions() else appSessions.asClientSessions()
    list.add(session)
    Disposer.register(disposable) { list.remove(session) }
  }

  @Suppress("UNCHECKED_CAST")
  private fun <T : ClientSession> CopyOnWriteArrayList<T>.asClientSessions() = this as MutableList<ClientSession>

  @JvmStatic fun getAppSession(clientId: ClientId = ClientId.current): ClientAppSession? =
    getAppSessions(ClientKind.ALL).firstOrNull { it.clientId == clientId }

  @JvmStatic fun getAppSessions(kind: ClientKind): List<ClientAppSession> = (listOf(local) + appSessions).filter { kind.matches(it) }

  @JvmStatic fun getProjectSession(project: Project, clientId: ClientId = ClientId.current): ClientProjectSession? =
    getProjectSessions(project, ClientKind.ALL).firstOrNull { it.clientId == clientId }

  @JvmStatic fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
    (listOf(LocalProjectSession(project, local)) + projectSessions.filter { it.project == project }).filter { kind.matches(it) }
}
