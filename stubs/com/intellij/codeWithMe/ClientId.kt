// Stand-in for the IDE's client ids: who (host or a guest) the current code runs for.
package com.intellij.codeWithMe

import com.intellij.openapi.diagnostic.Logger

/** Holds the current thread's client id. */
class ClientIdService {
  private val value = ThreadLocal<String?>()

  var clientIdValue: String?
    get() = value.get()
    set(id) = value.set(id)

  fun isValid(clientId: ClientId?): Boolean = clientId != null
}

data class ClientId(val value: String) {
  companion object {
    /** The host's own id. */
    val defaultLocalId: ClientId = ClientId("Host")

    /** This process's own client: the host, or the guest on a thin client. */
    @Volatile var localId: ClientId = defaultLocalId

    private val service = ClientIdService()

    val current: ClientId get() = service.clientIdValue?.let { ClientId(it) } ?: localId

    fun isCurrentlyUnderLocalId(): Boolean = current == localId

    /** Inline, like the IDE's: the action may return from its caller. */
    inline fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = swapCurrent(clientId.value)
      try {
        return action()
      } finally {
        swapCurrent(previous)
      }
    }

    @PublishedApi internal fun swapCurrent(clientIdValue: String?): String? =
      service.clientIdValue.also { service.clientIdValue = clientIdValue }

    /** Callers reach these both as properties and as functions. */
    val cachedService: ClientIdService? get() = service

    @JvmName("findCachedService") fun getCachedService(): ClientIdService? = cachedService

    val clientIdLogger: Logger = Logger.getInstance("#com.intellij.codeWithMe.ClientId")

    @JvmName("findClientIdLogger") fun getClientIdLogger(): Logger = clientIdLogger
  }
}
