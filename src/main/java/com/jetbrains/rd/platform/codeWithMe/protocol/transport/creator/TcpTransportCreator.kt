package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.jetbrains.codeWithMe.model.TransportType
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.FramedByteChannelImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel

/** A direct TCP connection to [host]:[port], framed. */
class TcpTransportCreator(private val host: String, private val port: Int) : TransportCreator {
  override val transportType: TransportType get() = TransportType.DirectTcp
  override val name: String = "tcp://$host:$port"

  /**
   * The blocking connect runs on the IO dispatcher.
   */
  override suspend fun createTransport(lifetime: Lifetime): TransportInfo = withContext(Dispatchers.IO) {
    // Nested so this socket can be closed on its own, without ending the caller's lifetime.
    val transportLifetime = lifetime.createNested()
    val socketChannel = SocketChannel.open()
    // Registered before connecting, so any later termination closes the socket.
    transportLifetime.onTermination { socketChannel.close() }
    try {
      socketChannel.connect(InetSocketAddress(host, port))
      socketChannel.socket().tcpNoDelay = true
    }
    catch (e: Throwable) {
      // A failed connect closes the socket before the error is rethrown.
      transportLifetime.terminate()
      throw e
    }
    TransportInfo(name, FramedByteChannelImpl(transportLifetime, name, socketChannel), transportLifetime)
  }
}
