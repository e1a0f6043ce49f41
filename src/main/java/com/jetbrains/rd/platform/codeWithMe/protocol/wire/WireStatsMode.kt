package com.jetbrains.rd.platform.codeWithMe.protocol.wire

/**
 * Simple counts totals only. PerEntity also keeps stats for each entity.
 */
enum class WireStatsMode {
  Simple,
  PerEntity,
}
