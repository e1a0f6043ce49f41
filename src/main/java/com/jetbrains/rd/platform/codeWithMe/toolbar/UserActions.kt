package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager

/**
 * The text includes the user's name as it was when the action was made. A later rename does not
 * change it.
 */
private fun userAction(text: String, perform: () -> Unit): AnAction = object : AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) = perform()
}

fun createJumpToAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("Jump to ${user.name}") { userManager.jumpTo(user) }

fun createFollowAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("Follow ${user.name}") { userManager.startFollowing(user) }

/**
 * The user is only used in the text, because stopFollowingOrSync takes no user.
 */
fun createStopFollowingAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("Stop Following ${user.name}") { userManager.stopFollowingOrSync() }

fun createFullSyncAction(userManager: UserManager, user: RdUserModel): AnAction =
  userAction("Full Sync with ${user.name}") {
    // Full sync first starts following the user, then sends requestFollowing with true.
    userManager.startFollowing(user)
    userManager.requestFollowing(user, true)
  }
