@file:JvmName("UserManagerKt")

package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import kotlin.DeprecationLevel
import org.jetbrains.annotations.ApiStatus

public val UserManager.isInFullSync: Boolean
  get() {
    return users.any { isFullSyncWith(it) }
  }

public val RdUserModel.isMe: Boolean
  get() {
    return this.clientId == ClientId.localId
  }

public val RdUserModel.isHost: Boolean
  get() {
    return this.clientId == ClientId.defaultLocalId
  }

public val RdUserModel.clientId: ClientId
  get() {
    return ClientId(clientIdValue)
  }

fun UserManager.getHost(): RdUserModel? {
  return users.find { it.isHost }
}

@Deprecated(message = "Use ClientSessionsManager.forEachGuestAppSession {}, or ClientSessionsManager.forEachGuestProjectSession(project) {}", level = DeprecationLevel.ERROR)
@ApiStatus.ScheduledForRemoval
fun broadcastToAllGuests(project: Project, actionBlock: () -> Unit) {
  // Runs the action once per guest, under that guest's client id
  for (user in UserManager.getInstance(project).users.filterNot { it.isHost }) {
    ClientId.withClientId(user.clientId) {
      runCatching(actionBlock).getOrLogException(logger<UserManager>())
    }
  }
}
