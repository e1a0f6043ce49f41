package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.jetbrains.codeWithMe.model.TransportType
import com.jetbrains.rd.util.lifetime.Lifetime

/** Races its transport creators: the first transport that the other side accepts wins. */
interface TransportCreatorEngine {
  fun getCreators(): List<TransportCreator>

  fun addCreator(creator: TransportCreator)

  fun addCreators(creators: List<TransportCreator>)

  /**
   * Returns only the creators whose transportType equals the given one.
   */
  fun getCreatorsOfType(transportType: TransportType): List<TransportCreator>

  /**
   * Waits within lifetime for the winner of the race.
   */
  suspend fun waitFirstConnectedTransport(lifetime: Lifetime): TransportInfo?
}
