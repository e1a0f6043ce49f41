package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.diagnostic.logger

/** Serves a remote-control client of the unattended host. */
class UnattendedHostRemoteControlHandler {
  /** Set while a scale the client sent is being applied, so that the change it causes is not sent back in. */
  var isApplyingClientScale: Boolean = false

  companion object {
    /**
     * One logger shared by all handlers, named after this class.
     */
    val logger = logger<UnattendedHostRemoteControlHandler>()
  }
}
