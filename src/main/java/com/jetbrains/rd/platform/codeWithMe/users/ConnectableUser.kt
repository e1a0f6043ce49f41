package com.jetbrains.rd.platform.codeWithMe.users

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/**
 * A user counts as connected until connected is set otherwise.
 */
class ConnectableUser(val user: RdUserModel, val connected: IProperty<Boolean> = Property(true))

internal object UserManagerClosure2 : (RdUserModel) -> ConnectableUser {
  override fun invoke(user: RdUserModel) = ConnectableUser(user)
}

internal class UserManagerHasRecentLeadClosure(private val clientId: String?) : (RdUserModel) -> Boolean {
  /**
   * A null clientId matches only users whose clientIdValue is null.
   */
  override fun invoke(user: RdUserModel) = user.clientIdValue == clientId
}
