package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.util.messages.Topic

/** Told (on the application's bus) before and after the host runs a guest's operation, named by [key]. */
interface BackendClientOperationListener {
  /**
   * Both hooks default to doing nothing, so a listener overrides only what it needs.
   */
  fun beforeGuestOperation(session: ClientAppSession, key: String) {}
  fun afterGuestOperation(session: ClientAppSession, key: String) {}

  companion object {
    @JvmField val TOPIC = Topic("guest operations", BackendClientOperationListener::class.java)
  }
}
