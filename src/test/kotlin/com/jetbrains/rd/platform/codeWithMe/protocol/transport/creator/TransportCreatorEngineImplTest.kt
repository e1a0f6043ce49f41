package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.jetbrains.rd.platform.codeWithMe.protocol.channel.FramedByteChannelImpl
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.Frame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.MessageFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.TransportIndexFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.transport.exception.NoConnectedTransportsException
import com.jetbrains.rd.platform.codeWithMe.settings.timeouts.TransportTimeouts
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.ServerSocketChannel
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * JUnit makes a new instance per test, so each test gets its own loopback server on a free port
 * and an engine bound to its own lifetime.
 */
class TransportCreatorEngineImplTest {
  private val lifetime = LifetimeDefinition()
  private val server = ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
  private val engine = TransportCreatorEngineImpl(lifetime)

  init {
    // Sets the shared timeouts before any test runs; failsWhenNothingAcceptsInTime relies on these
    // values ending its wait well inside 5 seconds.
    TransportTimeouts.current = TransportTimeouts(Duration.ofSeconds(10), Duration.ofMillis(500))
  }

  @AfterEach
  fun close() {
    // Ends everything created under the lifetime, the engine and the host channel, before the
    // listening socket closes.
    lifetime.terminate()
    server.close()
  }

  private fun creatorFor(port: Int) = TcpTransportCreator(InetAddress.getLoopbackAddress().hostAddress, port)

  @Test
  fun guestGetsTheTransportTheHostAccepts() {
    val hostReceived = CompletableFuture<Pair<Frame?, Frame?>>()
    // Host side: reads the guest's first frame, accepts the transport, then captures the next
    // frame the guest sends.
    thread {
      val host = FramedByteChannelImpl(lifetime, "host", server.accept())
      val index = runBlocking { host.receiveSingleFrame() }
      host.send(FrameFactory.createTransportAcceptanceFrame(true))
      hostReceived.complete(index to runBlocking { host.receiveSingleFrame() })
    }
    engine.addCreator(creatorFor(server.socket().localPort))

    val transport = runBlocking { engine.waitFirstConnectedTransport(lifetime) }!!

    transport.transport.send(MessageFrame(1, 1, byteArrayOf(4, 2)))
    // Waits at most 5 seconds for the host thread; a timeout fails the test instead of hanging it.
    val (index, message) = hostReceived.get(5, TimeUnit.SECONDS)
    assertTrue(index is TransportIndexFrame)
    assertArrayEquals(byteArrayOf(4, 2), (message as MessageFrame).payload)
  }

  @Test
  fun failsWhenEveryCreatorFails() {
    // Binds and at once closes a server to get a port nothing listens on, so every connect is
    // refused.
    val closedPort = ServerSocketChannel.open().bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).use { it.socket().localPort }
    engine.addCreators(listOf(creatorFor(closedPort), creatorFor(closedPort)))
    val error = assertThrows<NoConnectedTransportsException> { runBlocking { engine.waitFirstConnectedTransport(lifetime) } }
    // The back-reference \1 requires the engine number and the transport index in the message to
    // be the same value.
    assertTrue(Regex("TransportCreatorEngine#(\\d+) All 2 transport creators failed \\(transport index \\1\\)").matches(error.message!!))
    // An engine with no creators at all also throws instead of waiting.
    assertThrows<NoConnectedTransportsException> { runBlocking { TransportCreatorEngineImpl(lifetime).waitFirstConnectedTransport(lifetime) } }
  }

  @Test
  fun failsWhenNothingAcceptsInTime() {
    // Accepts the connection but never answers, so the creator connects yet no acceptance arrives
    // and the engine must give up on its timeout.
    thread { server.accept() }
    engine.addCreator(creatorFor(server.socket().localPort))
    val started = System.nanoTime()
    assertThrows<NoConnectedTransportsException> { runBlocking { engine.waitFirstConnectedTransport(lifetime) } }
    // A failure that comes only after the longer timeout, or never, fails this bound.
    assertTrue(Duration.ofNanos(System.nanoTime() - started) < Duration.ofSeconds(5))
  }
}
