package com.jetbrains.codeWithMe.model

/** A user of the session: the host or a guest, known by its client id. */
class RdUserModel(val id: String, val name: String, val clientIdValue: String) {
  /**
   * Leaves out the client id, so logs show only the id and the name.
   */
  override fun toString() = "RdUserModel(id=$id, name=$name)"
}
