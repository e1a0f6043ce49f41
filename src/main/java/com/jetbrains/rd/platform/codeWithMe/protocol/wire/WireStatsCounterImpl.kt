package com.jetbrains.rd.platform.codeWithMe.protocol.wire

import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.IRdWireable
import com.jetbrains.rd.platform.codeWithMe.protocol.transport.stats.TransportStatisticsData
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class WireStatsCounterImpl(lifetime: Lifetime) : WireStatsCounter {
  private val rdidToEntity: ConcurrentHashMap<RdId, IRdWireable> = ConcurrentHashMap()
  private val myTotalStats: TransportStatisticsData
  private var myStatsMode: WireStatsMode
  private val perEntityStats: ConcurrentHashMap<RdId, TransportStatisticsData>
  private val storedNames: ConcurrentHashMap<RdId, String>
  override fun getTotalStats(): TransportStatisticsData {
    return myTotalStats
  }

  override fun getStatsMode(): WireStatsMode {
    return myStatsMode
  }

  private fun setMyStatsMode(value: WireStatsMode) {
    myStatsMode = value
    perEntityStats.clear()
    storedNames.clear()
    if (value !== WireStatsMode.PerEntity) return
    for ((rdid, entity) in rdidToEntity) {
      storedNames[rdid] = entity.location.toString()
    }
  }

  override fun setStatsMode(mode: WireStatsMode) {
    setMyStatsMode(mode)
  }

  override fun getEntityStats(rdId: RdId): TransportStatisticsData? {
    return perEntityStats[rdId]
  }

  override fun getStoredIds(): Array<RdId> {
    return perEntityStats.keys.toTypedArray()
  }

  override fun getStoredName(rdId: RdId): String? {
    return storedNames[rdId]
  }

  override fun onSend(id: RdId, numBytes: Long) {
    getTotalStats().logSend(numBytes)
    if (getStatsMode() == WireStatsMode.Simple) return
    var stats: TransportStatisticsData? = perEntityStats.get(id)
    if (stats == null) {
      val created = TransportStatisticsData()
      stats = perEntityStats.putIfAbsent(id, created) ?: created
    }
    stats.logSend(numBytes)
  }

  override fun onReceive(id: RdId, numBytes: Long) {
    getTotalStats().logReceive(numBytes)
    if (getStatsMode() == WireStatsMode.Simple) return
    var stats: TransportStatisticsData? = perEntityStats.get(id)
    if (stats == null) {
      val created = TransportStatisticsData()
      stats = perEntityStats.putIfAbsent(id, created) ?: created
    }
    stats.logReceive(numBytes)
  }

  override fun onAdvise(lifetime: Lifetime, entity: IRdWireable) {
    if (lifetime.isAlive) {
      val rdid = entity.rdid
      rdidToEntity[rdid] = entity
      lifetime.onTermination { rdidToEntity.remove(rdid) }
      if (getStatsMode() === WireStatsMode.Simple) return
      storedNames[rdid] = entity.location.toString()
    }
  }

  private fun updateMomentarySpeeds() {
    getTotalStats().updateSpeeds()
    for (stats in perEntityStats.values) stats.updateSpeeds()
  }

  init {
    myTotalStats = TransportStatisticsData()
    myStatsMode = WireStatsMode.Simple
    perEntityStats = ConcurrentHashMap()
    storedNames = ConcurrentHashMap()
    val future: ScheduledFuture<*> = AppExecutorUtil.getAppScheduledExecutorService().scheduleWithFixedDelay({ updateMomentarySpeeds() }, 0L, 1L, TimeUnit.SECONDS)
    lifetime.onTermination(WireStatsCounterImplClosure(future))
  }
}
