package com.jetbrains.rd.platform.codeWithMe.protocol.wire

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.IRdWireable
import com.jetbrains.rd.platform.codeWithMe.protocol.transport.stats.TransportStatisticsData
import com.jetbrains.rd.util.lifetime.Lifetime

/** Counts what a wire sends and receives: in total, and per entity in [WireStatsMode.PerEntity] mode. */
interface WireStatsCounter {
  fun getTotalStats(): TransportStatisticsData

  fun getStatsMode(): WireStatsMode

  fun setStatsMode(mode: WireStatsMode)

  /**
   * This is null when no stats are kept for the id.
   */
  fun getEntityStats(rdId: RdId): TransportStatisticsData?

  fun getStoredIds(): Array<RdId>

  fun getStoredName(rdId: RdId): String?

  fun onSend(id: RdId, numBytes: Long)

  fun onReceive(id: RdId, numBytes: Long)

  /**
   * The entity is counted for as long as the lifetime lives.
   */
  fun onAdvise(lifetime: Lifetime, entity: IRdWireable)
}
