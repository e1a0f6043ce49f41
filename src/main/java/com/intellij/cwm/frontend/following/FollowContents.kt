package com.intellij.cwm.frontend.following

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

/**
 * While this client follows a user, the contents of the tool window follow the lead's: the handler runs for each lead
 * with a lifetime that ends when following stops or turns to another lead.
 */
fun Project.followContentsWhenFollowing(toolWindowId: String, lifetime: Lifetime, handler: (Lifetime, RdUserModel) -> Unit) {
  // Each lead gets a fresh lifetime from next(), which ends the previous lead's, so two handlers
  // never run for different leads at once.
  val following = SequentialLifetimes(lifetime)
  // A null lead means following stopped: the current lifetime ends and no new one starts until a
  // lead appears.
  UserManager.getInstance(this).lead.advise(lifetime) { lead ->
    if (lead == null) following.terminateCurrent() else handler(following.next(), lead)
  }
}
