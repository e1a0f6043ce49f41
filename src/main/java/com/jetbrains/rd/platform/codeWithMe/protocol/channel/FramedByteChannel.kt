package com.jetbrains.rd.platform.codeWithMe.protocol.channel

import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.Frame
import com.jetbrains.rd.platform.codeWithMe.protocol.transport.NamedTransportEntity
import com.jetbrains.rd.util.lifetime.Lifetime

/** Frames over a byte channel: frames are sent whole and arrive whole. */
interface FramedByteChannel : NamedTransportEntity {
  fun send(frame: Frame)

  /**
   * Handlers are called on the read thread that startReceiving starts.
   */
  fun adviseOnFrameReceived(lifetime: Lifetime, handler: (Frame) -> Unit)

  /**
   * Read failures are reported here, not to the frame handlers.
   */
  fun adviseOnErrorReceived(lifetime: Lifetime, handler: (Throwable) -> Unit)

  /** Starts the read thread, which fires the received frames and errors. */
  fun startReceiving()

  /** Reads one frame (pings skipped) before [startReceiving]: for a handshake. */
  suspend fun receiveSingleFrame(): Frame?
}
