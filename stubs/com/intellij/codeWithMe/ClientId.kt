// Stand-in for the IDE's client ids: who (host or a guest) the current code runs for.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    /** The host's own id. */
    val defaultLocalId: ClientId = ClientId("Host")

    /** This process's own client: the host, or the guest on a thin client. */
    @Volatile var localId: ClientId = defaultLocalId

    private val currentId = ThreadLocal<ClientId?>()

    val current: ClientId get() = currentId.get() ?: localId

    fun isCurrentlyUnderLocalId(): Boolean = current == localId

    /** Inline, like the IDE's: the action may return from its caller. */
    inline fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = swapCurrent(clientId)
      try {
        return action()
      } finally {
        swapCurrent(previous)
      }
    }

    @PublishedApi internal fun swapCurrent(clientId: ClientId?): ClientId? = currentId.get().also { currentId.set(clientId) }
  }
}
