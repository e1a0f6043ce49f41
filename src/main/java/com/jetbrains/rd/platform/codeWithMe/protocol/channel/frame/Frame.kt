package com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame

import com.jetbrains.rd.platform.codeWithMe.protocol.WireConnectStatus
import java.nio.ByteBuffer

/** A unit of the wire protocol; [compose] gives the bytes that [FrameFactory.getFrame] parses back. */
abstract class Frame {
  abstract fun compose(): ByteBuffer
}

/** Keeps a connection alive: an empty frame. */
class PingFrame : Frame() {
  /**
   * There is nothing to compose; a zero-length frame is a ping.
   */
  override fun compose(): ByteBuffer = ByteBuffer.allocate(0)

  override fun toString(): String = "PingFrame"
}

/** A protocol message: type id (never [SYSTEM_FRAME_TYPE_ID]), message id and payload. */
class MessageFrame(val typeId: Int, val messageId: Int, val payload: ByteArray) : Frame() {
  init {
    // A type id of -1 would be read back as a system frame.
    require(typeId != SYSTEM_FRAME_TYPE_ID) { "Type id $SYSTEM_FRAME_TYPE_ID is reserved for system frames" }
  }

  /**
   * Layout: typeId (4 bytes, big-endian), messageId (4 bytes), then the payload. The buffer is
   * flipped so it reads from 0. E.g. a 10-byte payload gives 18 bytes.
   */
  override fun compose(): ByteBuffer =
    ByteBuffer.allocate(2 * Int.SIZE_BYTES + payload.size).putInt(typeId).putInt(messageId).put(payload).flip()

  override fun toString(): String = "MessageFrame(typeId=$typeId, messageId=$messageId, ${payload.size} bytes)"
}

/** A connection-level frame: type id -1, the status code, then the status' own bytes. */
open class SystemMessageFrame(val status: WireConnectStatus, val bytes: ByteArray) : Frame() {
  /**
   * Has the same 8-byte head as MessageFrame, but with -1 and the status code in it.
   */
  override fun compose(): ByteBuffer =
    ByteBuffer.allocate(2 * Int.SIZE_BYTES + bytes.size).putInt(SYSTEM_FRAME_TYPE_ID).putInt(status.code).put(bytes).flip()

  override fun toString(): String = "${javaClass.simpleName}($status, ${bytes.size} bytes)"
}

/**
 * The reserved type id that marks a system frame.
 */
const val SYSTEM_FRAME_TYPE_ID = -1

class AcceptedFrame : SystemMessageFrame(WireConnectStatus.ACCEPTED, ByteArray(0))

class DeclinedFrame : SystemMessageFrame(WireConnectStatus.DECLINED, ByteArray(0))

class JoinPinFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.JOIN_PIN, bytes)

class PasswordRequiredFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.PASSWORD_REQUIRED, bytes)

class SessionTokenFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.SESSION_TOKEN, bytes)

class WireExistFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.WIRE_EXIST, bytes)

class TransportAcceptanceFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.TRANSPORT_ACCEPTANCE, bytes) {
  /**
   * Any non-zero byte means accepted; empty bytes mean not accepted.
   */
  val accepted: Boolean get() = bytes.any { it != 0.toByte() }
}

class TransportIndexFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.TRANSPORT_INDEX, bytes) {
  /**
   * Reads the first four bytes, big-endian; fewer than four throws.
   */
  val index: Int get() = ByteBuffer.wrap(bytes).int
}

class CurrentConfirmationFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.CURRENT_CONFIRMED_FRAME_ACK, bytes)

class ForceTerminateWireFrame(bytes: ByteArray) : SystemMessageFrame(WireConnectStatus.FORCE_TERMINATE_WIRE, bytes)
