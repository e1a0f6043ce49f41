package com.jetbrains.rd.platform.codeWithMe.protocol.wire

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.IRdWireable
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class WireStatsCounterImplTest {
  private class Entity(override val rdid: RdId, override val location: Any) : IRdWireable

  @Test
  fun countsTotalsAndPerEntityBytes() {
    val lifetime = LifetimeDefinition()
    val counter = WireStatsCounterImpl(lifetime)
    val a = Entity(RdId(1), "root.a")
    val b = Entity(RdId(2), "root.b")
    val bLifetime = lifetime.createNested()
    // b is advised under a nested lifetime so its registration can end while a's stays.
    counter.onAdvise(lifetime, a)
    counter.onAdvise(bLifetime, b)

    counter.onSend(a.rdid, 10)
    counter.onReceive(b.rdid, 5)
    assertEquals(10, counter.getTotalStats().sentBytes)
    // Until the mode is switched only totals are counted, with nothing per entity.
    assertNull(counter.getEntityStats(a.rdid))

    bLifetime.terminate()
    counter.setStatsMode(WireStatsMode.PerEntity)
    assertEquals("root.a", counter.getStoredName(a.rdid))
    // Ending b's lifetime dropped its stored name; a's remains.
    assertNull(counter.getStoredName(b.rdid))
    counter.onSend(a.rdid, 7)
    counter.onSend(a.rdid, 1)
    counter.onReceive(b.rdid, 3)
    assertEquals(8, counter.getEntityStats(a.rdid)!!.sentBytes)
    // b is still counted per entity after its lifetime ended; only its name was dropped.
    assertEquals(3, counter.getEntityStats(b.rdid)!!.receivedBytes)
    // Totals keep counting across the mode switch: 10 + 7 + 1 = 18 sent, 5 + 3 = 8 received.
    assertEquals(18, counter.getTotalStats().sentBytes)
    assertEquals(8, counter.getTotalStats().receivedBytes)
    // Sorted by hash because no order of the stored ids is assumed.
    assertArrayEquals(arrayOf(a.rdid, b.rdid), counter.getStoredIds().sortedBy { it.hash }.toTypedArray())
    lifetime.terminate()
  }
}
