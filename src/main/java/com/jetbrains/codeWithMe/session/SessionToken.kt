package com.jetbrains.codeWithMe.session

/** What a joining guest's session token tells about them, most telling first; each may be unknown. */
class SessionToken(private val primary: String?, private val secondary: String?, private val extra: String?) {
  /**
   * Each detail is null when the token does not carry it.
   */
  fun primaryDetail(): String? = primary

  fun secondaryDetail(): String? = secondary

  fun extraDetail(): String? = extra
}
