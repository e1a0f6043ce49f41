package com.jetbrains.rdserver.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.setValue

/** The host's users: the host itself, and each guest while its connection lives. */
class BackendUserManager(project: Project) : UserManager(project) {
  init {
    registerUser(serviceLifetime, RdUserModel(ClientId.localId.value, System.getProperty("user.name"), ClientId.localId.value))
  }

  /** The session is open to guests while the lifetime lives. */
  fun enableSession(lifetime: Lifetime) = sessionEnabledProperty.setValue(lifetime, true)

  fun guestJoined(lifetime: Lifetime, user: RdUserModel) = registerUser(lifetime, user)

  override fun jumpTo(user: RdUserModel) {}

  override fun startFollowing(user: RdUserModel) {
    leadProperty.value = user
  }

  override fun stopFollowing() {
    leadProperty.value = null
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    if (user !in followersList) followersList.add(user)
  }

  override fun requestStopFollowing(user: RdUserModel) {
    followersList.remove(user)
  }
}
