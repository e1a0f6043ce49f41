package com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.util.io.toByteArray
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionDeclineReason
import com.jetbrains.rd.platform.codeWithMe.protocol.WireConnectStatus
import com.jetbrains.rd.platform.codeWithMe.util.toByteArray
import java.nio.ByteBuffer

object FrameFactory {
  const val INT_VALUE_BUFFER_SIZE = 4
  const val WIRE_STATE_VALUE_BUFFER_SIZE = 1

  // Per-position xor keys used to unmask the packed string table
  private val SEGMENT_KEYS = intArrayOf(114, 64, 102, 112, 46, 125, 11)

  // Key offsets selected by the low byte of the first char of an encoded string
  private val OFFSETS = intArrayOf(
    250, 67, 201, 248, 123, 32, 253, 198, 84, 27,
    145, 114, 252, 76, 187, 141, 222, 61, 98, 168,
    229, 142, 17, 237, 89, 150, 127, 200, 4, 5,
    165, 160, 217, 169, 241, 116, 95, 118, 77, 236,
    10, 63, 130, 242, 97, 146, 216, 2, 111, 255,
    206, 161, 183, 246, 16, 225, 14, 134, 64, 220,
    204, 59, 156, 140, 195, 151, 120, 193, 194, 129,
    71, 199, 87, 203, 104, 231, 53, 83, 82, 24,
    228, 34, 66, 115, 94, 22, 152, 226, 78, 57,
    210, 33, 18, 212, 185, 207, 113, 75, 25, 138,
    223, 54, 196, 219, 170, 0, 62, 48, 93, 1,
    56, 99, 174, 159, 106, 88, 144, 190, 126, 100,
    179, 35, 107, 6, 143, 52, 211, 101, 103, 72,
    85, 70, 135, 26, 121, 234, 92, 191, 38, 180,
    23, 209, 132, 15, 148, 74, 247, 189, 11, 39,
    181, 12, 60, 186, 205, 133, 86, 235, 147, 163,
    188, 155, 238, 166, 136, 102, 139, 251, 175, 31,
    44, 177, 47, 50, 224, 8, 243, 197, 65, 137,
    73, 182, 3, 21, 244, 37, 153, 218, 90, 29,
    124, 96, 214, 215, 149, 240, 239, 105, 158, 13,
    202, 119, 178, 125, 9, 55, 7, 171, 213, 51,
    30, 192, 36, 40, 245, 58, 184, 43, 162, 68,
    230, 110, 227, 164, 42, 254, 80, 167, 108, 19,
    173, 28, 20, 46, 41, 112, 109, 154, 69, 131,
    81, 172, 122, 117, 233, 157, 49, 79, 91, 249,
    221, 208, 45, 176, 232, 128
  )

  private val encodedStrings: Array<String?> = arrayOfNulls<String>(10).also { strings ->
    val count = unpackStrings("*\u0018>(v%\u0011-\u00c7\u00b9\u000a&\u0009|b\u00e9\u0093Dum\u00dc\u008anK\u0006\u00eb\u00ff\u00d3\u0006p\u00e1", 6, 117, strings, 0)
    unpackStrings("fTrd:i\u001ffTrd:i\u001ffTrd:i\u001ffT\u0001f\u0001f\u0001f\u0017@\u00e3\u00a3\u0008\u0095\u00d1\u0008g\u00d7T\u00ca\u00bdeO\u008fp\u0085\u00ca\u0092i\u0008\u00dd`\u000a\u00e8\\\u00e0\u00bc\u00ba\u0001\u001a\u00a8\u0083\u0081\u0001f", 23, 57, strings, count)
  }

  private val decodedStrings = arrayOfNulls<String>(10)

  val PING_FRAME: PingFrame = PingFrame()

  fun getFrame(data: ByteBuffer): Frame {
    data.rewind()
    val dataSize = data.remaining()
    logger.trace { decodeString(525814531, 525810031, 525810561) + dataSize + decodeString(525814528, 525807288, 525810561) }
    if (dataSize == 0) {
      return PING_FRAME
    }

    val messageTypeId = data.int
    return if (messageTypeId == SYSTEM_FRAME_TYPE_ID) {
      val statusData = data.slice()
      val status = WireConnectStatus.findByCode(statusData.int)
      when (status) {
        WireConnectStatus.ACCEPTED -> AcceptedFrame()
        WireConnectStatus.DECLINED -> DeclinedFrame()
        WireConnectStatus.JOIN_PIN -> {
          JoinPinFrame(statusData.slice().toByteArray())
        }
        WireConnectStatus.PASSWORD_REQUIRED -> {
          PasswordRequiredFrame(statusData.slice().toByteArray())
        }
        WireConnectStatus.SESSION_TOKEN -> SessionTokenFrame(statusData.slice().toByteArray())
        WireConnectStatus.WIRE_EXIST -> WireExistFrame(statusData.slice().toByteArray())
        WireConnectStatus.TRANSPORT_ACCEPTANCE -> TransportAcceptanceFrame(statusData.slice().toByteArray())
        WireConnectStatus.TRANSPORT_INDEX -> TransportIndexFrame(statusData.slice().toByteArray())
        WireConnectStatus.CURRENT_CONFIRMED_FRAME_ACK -> CurrentConfirmationFrame(statusData.slice().toByteArray())
        WireConnectStatus.FORCE_TERMINATE_WIRE -> ForceTerminateWireFrame(statusData.slice().toByteArray())
        else -> SystemMessageFrame(status, statusData.slice().toByteArray())
      }
    }
    else {
      val messageId = data.int
      MessageFrame(messageTypeId, messageId, data.slice().toByteArray())
    }
  }

  fun createWireExistFrame(isConnectionWireExist: Boolean): WireExistFrame =
    WireExistFrame((if (isConnectionWireExist) 1 else 0).toByteArray(WIRE_STATE_VALUE_BUFFER_SIZE))

  fun createTransportIndexFrame(lastServerReceivedFrameNumber: Int): TransportIndexFrame =
    TransportIndexFrame(lastServerReceivedFrameNumber.toByteArray(INT_VALUE_BUFFER_SIZE))

  fun createTransportAcceptanceFrame(isTransportAccepted: Boolean): TransportAcceptanceFrame =
    TransportAcceptanceFrame((if (isTransportAccepted) 1 else 0).toByteArray(WIRE_STATE_VALUE_BUFFER_SIZE))

  fun createCurrentConfirmationFrame(frameIndex: Int): CurrentConfirmationFrame =
    CurrentConfirmationFrame(frameIndex.toByteArray(INT_VALUE_BUFFER_SIZE))

  fun createForceTerminateWireFrame(connectionDeclineReason: ConnectionDeclineReason): ForceTerminateWireFrame =
    ForceTerminateWireFrame(connectionDeclineReason.ordinal.toByteArray(INT_VALUE_BUFFER_SIZE))

  inline fun <reified T : Frame> Frame.asFrameOfType() : T? = this as? T

  inline fun <reified T : Frame> Frame.checkFrameType(): T = this.asFrameOfType<T>()
    ?: error(decodeString(1914414924, 1914405640, 1914427336) + T::class.java.simpleName + decodeString(1914414915, -1914405635, 1914427336) + this)

  inline fun <reified T : Frame> Frame.isFrameOfType(): Boolean = this.asFrameOfType<T>() != null

  fun Int.toByteArray(): ByteArray = toByteArray(INT_VALUE_BUFFER_SIZE)

  fun ByteBuffer.toFrame(): Frame = getFrame(this)

  // Splits a packed string into length-prefixed segments and unmasks each one into the target table
  private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
    var count = start
    var position = 0
    var length = firstLength
    while (true) {
      val chars = packed.substring(position, position + length).toCharArray()
      for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor SEGMENT_KEYS[index % 7])).toChar()
      }
      target[count++] = String(chars).intern()
      position += length
      if (position >= packed.length) {
        return count
      }
      length = packed[position].code
      position++
    }
  }

  // Decodes an entry of the string table once and caches the result
  @PublishedApi
  internal fun decodeString(index: Int, key: Int, siteKey: Int): String {
    val slot = (index xor siteKey xor 0x7083) and 0xffff
    if (decodedStrings[slot] == null) {
      val chars = encodedStrings[slot]!!.toCharArray()
      val offset = OFFSETS[chars[0].code and 0xff]
      val mixedKey = key xor siteKey
      var evenKey = (mixedKey and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
  }
}

private val logger = Logger.getInstance(FrameFactory::class.java)
