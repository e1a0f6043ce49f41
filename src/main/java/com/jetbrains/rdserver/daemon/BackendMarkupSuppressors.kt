package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/** Sessions whose markup is not synchronized for a while (during a batch of a guest's requests), with the reasons. */
object BackendMarkupSuppressors {
  private val suppressions = ConcurrentHashMap<ClientAppSession, MutableList<String>>()

  fun fullSuppressMarkupSynchronization(session: ClientAppSession, lifetime: Lifetime, reason: String) {
    // A reason given under an ended lifetime would never be removed, so it is ignored.
    if (!lifetime.isAlive) return
    suppressions.computeIfAbsent(session) { java.util.concurrent.CopyOnWriteArrayList() }.add(reason)
    // Removes one equal reason, so the same reason given twice is cleared only when both lifetimes
    // end.
    lifetime.onTermination { suppressions[session]?.remove(reason) }
  }

  /**
   * An emptied list keeps its entry; empty counts as not suppressed.
   */
  fun isMarkupSynchronizationSuppressed(session: ClientAppSession): Boolean = !suppressions[session].isNullOrEmpty()
}
