package com.jetbrains.thinclient.terminal

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.frontend.following.followContentsWhenFollowing
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.getHost
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.terminal.JBTerminalWidget
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdTerminalSession
import com.jetbrains.codeWithMe.model.RdTerminalSessionOrigin
import com.jetbrains.codeWithMe.model.RdTerminalTitle
import com.jetbrains.codeWithMe.model.TerminalModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

@Service(Service.Level.PROJECT)
class ThinClientTerminalHost(private val project: Project) : LifetimedService() {
  private lateinit var model: TerminalModel
  private var sessionIndex = 0
  private val modelBoundDeferred = CompletableDeferred<Unit>()

  suspend fun awaitModelBinding() {
    modelBoundDeferred.await()
  }

  internal fun bindWithModel(model: TerminalModel) {
    this.model = model
    model.sessions.view(serviceLifetime) { _, sessionId, session ->
      if (sessionId.startsWith(ClientId.localId.value)) {
        return@view
      }
      val manager = TerminalToolWindowManager.getInstance(project)
      // The prefix marks the working directory so getOrCreate attaches to this existing session.
      manager.createShellWidget(SessionPrefix + sessionId, session.title.value?.defaultTitle, true, true)
    }
    project.followContentsWhenFollowing("Terminal", serviceLifetime) { lt, lead ->
      if (lead != UserManager.getInstance(project).getHost()) {
        return@followContentsWhenFollowing
      }
      val manager = TerminalToolWindowManager.getInstance(project)
      val privateTab = findNoAccessTab(manager)
      if (privateTab != null) {
        (JBTerminalWidget.asJediTermWidget(privateTab.terminalWidget) as? NoAccessTab)?.updateEmptyText(isForFollowing = true)
        // The no-access tab is shown with the unavailable-session text, since the host's tab
        // cannot be displayed.
        manager.toolWindow.contentManager.setSelectedContent(privateTab.content)
        lt.onTermination {
          privateTab.closeAndHide()
        }
      }
      else {
        // This marker directory makes getOrCreate build a session without adding it to the model.
        val widget = manager.createShellWidget(followPrivateTerminalDir, null, true, true)
        lt.onTermination {
          manager.getContainer(widget)?.closeAndHide()
        }
      }
    }
    // Completed only after both subscriptions exist, so awaitModelBinding callers see a fully
    // bound model.
    modelBoundDeferred.complete(Unit)
  }

  fun getOrCreate(lifetime: Lifetime, workingDirectory: String?, shellCommand: List<String>?): RdTerminalSession {
    val sessionId = if (isRemoteDirectory(workingDirectory)) {
      // "SessionId#abc" becomes "abc", the id of the session already in the model.
      workingDirectory!!.removePrefix(SessionPrefix)
    }
    else {
      // Local ids are the client id plus a counter, giving suffixes 0, 1, 2 and so on.
      ClientId.localId.value + sessionIndex++
    }
    lifetime.onTermination {
      application.invokeLater {
        // Removing the id drops the session from the shared model once the lifetime ends.
        model.sessions.remove(sessionId)
      }
    }
    var session: RdTerminalSession? = null
    application.invokeAndWait {
      // An existing session for the id is reused; otherwise one is created.
      session = model.sessions[sessionId] ?: run {
        val newSession = RdTerminalSession(RdTerminalSessionOrigin.Client, shellCommand)
        if (workingDirectory != followPrivateTerminalDir) {
          newSession.title.set(RdTerminalTitle(null, null, PlatformFrontendSplitBundle.message("terminal.session.tab.name")))
          model.sessions[sessionId] = newSession
        }
        newSession
      }
    }
    return session!!
  }

  companion object {
    private const val SessionPrefix = "SessionId#"

    fun getInstance(project: Project): ThinClientTerminalHost = project.service()

    fun isRemoteDirectory(workingDirectory: String?) = workingDirectory?.startsWith(SessionPrefix) == true

    internal const val followPrivateTerminalDir = "FollowHostPrivateTab"
  }
}
