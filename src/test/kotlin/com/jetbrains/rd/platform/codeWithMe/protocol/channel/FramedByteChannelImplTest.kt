package com.jetbrains.rd.platform.codeWithMe.protocol.channel

import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.Frame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.MessageFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.PingFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.TransportIndexFrame
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class FramedByteChannelImplTest {
  private val lifetime = LifetimeDefinition()
  /**
   * Port 0 on loopback picks a free port. accept() returns the host end once the guest has
   * connected.
   */
  private val server = ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
  private val guestSocket = SocketChannel.open(server.localAddress)
  private val hostSocket = server.accept()
  private val guest = FramedByteChannelImpl(lifetime, "guest", guestSocket)
  private val host = FramedByteChannelImpl(lifetime, "host", hostSocket)

  @AfterEach
  fun close() {
    lifetime.terminate()
    guestSocket.close()
    hostSocket.close()
    server.close()
  }

  private fun waitClosed(socket: SocketChannel) {
    // The socket closes on the reading side, so this polls for up to 5 seconds.
    val deadline = System.currentTimeMillis() + 5000
    while (socket.isOpen && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertFalse(socket.isOpen)
  }

  @Test
  fun handshakeThenFramesArriveBySignal() {
    assertEquals("FramedChannel#host", host.name)
    // receiveSingleFrame passes over the ping and returns the transport index frame that follows
    // it.
    guest.send(PingFrame())
    guest.send(FrameFactory.createTransportIndexFrame(3))
    assertEquals(3, (runBlocking { host.receiveSingleFrame() } as TransportIndexFrame).index)

    val received = LinkedBlockingQueue<Frame>()
    host.adviseOnFrameReceived(lifetime) { received.add(it) }
    host.startReceiving()
    // Once startReceiving runs, frames go only to the listeners, and single reads are refused.
    assertThrows<IllegalArgumentException> { runBlocking { host.receiveSingleFrame() } }
    // A 100,000-byte payload checks that a large frame arrives whole and after the small one.
    val big = ByteArray(100_000) { it.toByte() }
    guest.send(MessageFrame(1, 2, byteArrayOf(9)))
    guest.send(MessageFrame(5, 6, big))
    assertArrayEquals(byteArrayOf(9), (received.poll(5, TimeUnit.SECONDS) as MessageFrame).payload)
    assertArrayEquals(big, (received.poll(5, TimeUnit.SECONDS) as MessageFrame).payload)
  }

  @Test
  fun closedPeerEndsTheReadThread() {
    val errors = LinkedBlockingQueue<Throwable>()
    host.adviseOnErrorReceived(lifetime) { errors.add(it) }
    host.startReceiving()
    guestSocket.close()
    // A peer closing its end stops reading without an error and closes the host socket too.
    waitClosed(hostSocket)
    assertTrue(errors.isEmpty())
  }

  @Test
  fun oversizedFrameIsAnError() {
    val errors = LinkedBlockingQueue<Throwable>()
    host.adviseOnErrorReceived(lifetime) { errors.add(it) }
    host.startReceiving()
    // A bare 4-byte length of Int.MAX_VALUE is enough to trip the 300,000,000-byte limit, with no
    // payload sent.
    guestSocket.write(ByteBuffer.allocate(4).putInt(Int.MAX_VALUE).flip())
    val error = errors.poll(5, TimeUnit.SECONDS)
    assertEquals("FramedChannel#host Message size ${Int.MAX_VALUE} is over the 300000000 bytes limit", error?.message)
    waitClosed(hostSocket)
  }

  @Test
  fun endOfLifetimeStopsReading() {
    host.startReceiving()
    // Ending the lifetime alone stops reading and closes the socket.
    lifetime.terminate()
    waitClosed(hostSocket)
  }
}
