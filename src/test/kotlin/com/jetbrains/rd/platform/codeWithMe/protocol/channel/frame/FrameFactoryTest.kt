package com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame

import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionDeclineReason
import com.jetbrains.rd.platform.codeWithMe.protocol.WireConnectStatus
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory.checkFrameType
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.ByteBuffer

class FrameFactoryTest {
  /**
   * Composes the frame to bytes and parses those bytes back.
   */
  private fun roundTrip(frame: Frame): Frame = FrameFactory.getFrame(frame.compose())

  private fun bytes(frame: Frame): ByteArray = frame.compose().let { ByteArray(it.remaining()).also(it::get) }

  @Test
  fun everyFrameKindRoundTrips() {
    val payload = byteArrayOf(1, 2, 3)
    val frames = listOf(
      PingFrame(), MessageFrame(42, 7, payload), AcceptedFrame(), DeclinedFrame(), JoinPinFrame(payload),
      PasswordRequiredFrame(payload), SessionTokenFrame(payload), FrameFactory.createWireExistFrame(true),
      FrameFactory.createTransportAcceptanceFrame(false), FrameFactory.createTransportIndexFrame(300),
      FrameFactory.createCurrentConfirmationFrame(5), FrameFactory.createForceTerminateWireFrame(ConnectionDeclineReason.SESSION_TERMINATED),
      SystemMessageFrame(WireConnectStatus.SESSION_TOKEN, payload))
    for (frame in frames) {
      val back = roundTrip(frame)
      // A SystemMessageFrame with SESSION_TOKEN comes back as a SessionTokenFrame. Every other
      // kind keeps its class, and the bytes match in both cases.
      assertEquals(if (frame.javaClass == SystemMessageFrame::class.java) SessionTokenFrame::class.java else frame.javaClass, back.javaClass)
      assertArrayEquals(bytes(frame), bytes(back), frame.toString())
    }
    val message = roundTrip(MessageFrame(42, 7, payload)) as MessageFrame
    assertEquals(42, message.typeId)
    assertEquals(7, message.messageId)
    assertArrayEquals(payload, message.payload)
    // An empty buffer parses to the shared PING_FRAME instance.
    assertSame(FrameFactory.PING_FRAME, FrameFactory.getFrame(ByteBuffer.allocate(0)))
  }

  @Test
  fun systemFramesCarryTheirValues() {
    assertTrue((roundTrip(FrameFactory.createTransportAcceptanceFrame(true)) as TransportAcceptanceFrame).accepted)
    assertFalse((roundTrip(FrameFactory.createTransportAcceptanceFrame(false)) as TransportAcceptanceFrame).accepted)
    // 70000 is above 65535, so the index is not cut to 16 bits.
    assertEquals(70000, (roundTrip(FrameFactory.createTransportIndexFrame(70000)) as TransportIndexFrame).index)
    // true is stored as the single byte 1.
    assertArrayEquals(byteArrayOf(1), FrameFactory.createWireExistFrame(true).bytes)
  }

  @Test
  fun wrongFramesAreRefused() {
    val error = assertThrows<IllegalStateException> { AcceptedFrame().checkFrameType<TransportIndexFrame>() }
    // The error message shows the frame as its simple class name, its type and its byte count.
    assertEquals("Expected frame of type TransportIndexFrame, but got AcceptedFrame(ACCEPTED, 0 bytes)", error.message)
    // A buffer that starts with the ints -1 and 99 is refused with IllegalArgumentException.
    assertThrows<IllegalArgumentException> { FrameFactory.getFrame(ByteBuffer.allocate(8).putInt(-1).putInt(99)) }
    // A negative type id is refused when the frame is constructed.
    assertThrows<IllegalArgumentException> { MessageFrame(-1, 0, ByteArray(0)) }
  }
}
