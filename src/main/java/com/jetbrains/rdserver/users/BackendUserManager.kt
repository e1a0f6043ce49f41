package com.jetbrains.rdserver.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.clientId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.setValue
import com.jetbrains.rdserver.followMe.FollowMeManager

/**
 * The host's users: the host itself, and each guest while its connection lives. The host follows a user, and users
 * follow the host, through the project's [FollowMeManager]: `lead` and `followers` show who follows whom there.
 */
class BackendUserManager(project: Project) : UserManager(project) {
  private val followMe = FollowMeManager.getInstance(project)
  private val host: ClientId get() = ClientId.localId

  init {
    // The host registers itself at once, for as long as the service lives, under the OS user's
    // name.
    registerUser(serviceLifetime, RdUserModel(ClientId.localId.value, System.getProperty("user.name"), ClientId.localId.value))
    // Each leader change updates both whom the host follows and the host's followers.
    followMe.leaders.advise(serviceLifetime) { event ->
      val leader = when (event) {
        is IViewableMap.Event.Add -> event.newValue
        is IViewableMap.Event.Update -> event.newValue
        is IViewableMap.Event.Remove -> null
      }
      // Only the host's own entry sets lead; a leader who is not a known user gives null.
      if (event.key == host) leadProperty.value = leader?.let { userOf(it) }
      // Any old entry for this client is dropped first, so a changed leader leaves no stale
      // follower.
      followersList.filter { it.clientId == event.key }.forEach { followersList.remove(it) }
      // The client is added back only when its new leader is the host.
      if (leader == host) userOf(event.key)?.let { followersList.add(it) }
    }
  }

  /**
   * me.value is included so the host itself can be found.
   */
  private fun userOf(clientId: ClientId): RdUserModel? =
    (users + listOfNotNull(me.value)).firstOrNull { it.clientId == clientId }

  /** The session is open to guests while the lifetime lives. */
  fun enableSession(lifetime: Lifetime) = sessionEnabledProperty.setValue(lifetime, true)

  /** The guest is a user while the lifetime lives; when it leaves, it follows no one and no one follows it. */
  fun guestJoined(lifetime: Lifetime, user: RdUserModel) {
    registerUser(lifetime, user)
    // When the guest leaves, its client is unregistered from following.
    lifetime.onTermination { followMe.unregisterClient(user.clientId) }
  }

  /** The host's editor goes once to where the user's is: the same file, caret and scrolling. */
  override fun jumpTo(user: RdUserModel) {
    // The user's editor is read in the user's client context; if there is none, nothing happens.
    val target = ClientId.withClientId(user.clientId) { FileEditorManager.getInstance(project).selectedTextEditor } ?: return
    val file = FileDocumentManager.getInstance().getFile(target.document) ?: return
    // The file opens and takes focus in the host's context. A non-text editor ends the jump.
    val editor = ClientId.withClientId(host) {
      FileEditorManager.getInstance(project).openFile(file, true).firstOrNull() as? TextEditor
    }?.editor as? EditorImpl ?: return
    editor.caretModel.moveToOffset(target.caretModel.offset)
    editor.scrollingModel.scrollVertically(target.scrollingModel.verticalScrollOffset)
  }

  override fun startFollowing(user: RdUserModel) = followMe.registerFollower(host, user.clientId)

  override fun stopFollowing() = followMe.unregisterFollower(host)

  /** The user follows the host. No guest is asked here (the guest's client would ask it), so [force] changes nothing. */
  override fun requestFollowing(user: RdUserModel, force: Boolean) = followMe.registerFollower(user.clientId, host)

  override fun requestStopFollowing(user: RdUserModel) {
    // Stops only a user who follows the host; a user following someone else is left alone.
    if (followMe.leaders[user.clientId] == host) followMe.unregisterFollower(user.clientId)
  }
}
