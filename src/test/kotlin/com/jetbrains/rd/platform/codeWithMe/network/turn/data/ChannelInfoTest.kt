package com.jetbrains.rd.platform.codeWithMe.network.turn.data

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.InetSocketAddress
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ChannelInfoTest {
  @Test
  fun `a channel binding wants a refresh in its last two minutes, unless it is being given up`() {
    val lifetime = LifetimeDefinition()
    val channel = ChannelInfo(lifetime, 0x4000.toChar(), InetSocketAddress("192.0.2.7", 40001))
    // A new channel has no lifetime set yet, so it wants no refresh.
    assertFalse(channel.isRefreshRequired)
    // A lifetime of 100 falls within the last two minutes, so a refresh is due at once.
    channel.updateChannelLifetimeFromNow(100)
    assertTrue(channel.isRefreshRequired)
    channel.state.set(ChannelState.TERMINATING)
    assertFalse(channel.isRefreshRequired)
    assertEquals("TURN channel 0x4000, peer=/192.0.2.7:40001, state=TERMINATING", channel.toString())
    channel.state.set(ChannelState.FREE)
    // Once its lifetime ends, the channel wants no refresh, whatever its state.
    lifetime.terminate()
    assertFalse(channel.isRefreshRequired)
  }
}
