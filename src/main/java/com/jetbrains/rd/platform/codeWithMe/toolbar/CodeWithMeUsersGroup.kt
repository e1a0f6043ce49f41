package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.jetbrains.codeWithMe.model.RdUserModel

object CodeWithMeUsersGroup {
  /**
   * The user's name as shown to the local user: the full name, or its first word, or [fallback] (else the user's id)
   * when the user has no name.
   */
  fun getName(user: RdUserModel, fallback: String? = null, useFullName: Boolean = false): String {
    val name = user.name.trim()
    // A name of only blanks counts as no name.
    if (name.isEmpty()) return fallback ?: user.id
    // A name without a space is returned whole.
    return if (useFullName) name else name.substringBefore(' ')
  }
}
