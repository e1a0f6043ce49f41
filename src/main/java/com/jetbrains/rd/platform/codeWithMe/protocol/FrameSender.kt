package com.jetbrains.rd.platform.codeWithMe.protocol

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.sync.withLock

internal class FrameSender(val processor: ServiceMessageProcessor) {
  suspend fun run() {
    processor.sendMessageFrameChannel.consumeEach {
      it.updateAck(processor.ack.getAndIncrement())
      processor.sendFramesMutex.withLock {
        processor.addUnconfirmedFrame(it)
        if (processor.myTransportInfo.get() != null && processor.myTransportToFinishSendingMessages.get() == null) {
          try {
            processor.sendFrameToChannel(it)
          } catch (e: CancellationException) {
            throw e
          } catch (e: Throwable) {
            logger.warn(decodeString(-1886394399, 1886417424, 1886404182), e)
          }
        }
      }
    }
  }

  companion object {
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    // Unpacks the length-prefixed, XOR-masked string table; the first segment is 33 chars long
    init {
      val strings = arrayOfNulls<String>(2)
      var count = 0
      val data = ""
      val length = data.length
      var segmentLength = '!'.code
      var offset = -1
      while (true) {
        offset++
        val chars = data.substring(offset, offset + segmentLength).toCharArray()
        var position = 0
        do {
          val mask = when (position % 7) {
            0 -> 43
            1 -> 108
            2 -> 1
            3 -> 108
            4 -> 20
            5 -> 72
            else -> 114
          }
          chars[position] = (chars[position].code xor (125 xor mask)).toChar()
          position++
        } while (position < chars.size)
        strings[count++] = String(chars).intern()
        offset += segmentLength
        if (offset >= length) {
          break
        }
        segmentLength = data[offset].code
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(2)
    }

    @Suppress("SpellCheckingInspection")
    private fun decodeString(x: Int, y: Int, z: Int): String {
      val index = (x xor z xor 0xffffd9b7.toInt()) and 0xffff
      val decoded = decodedStrings[index]
      if (decoded != null) {
        return decoded
      }
      val encoded = encryptedStrings[index]!!
      val chars = encoded.toCharArray()
      // The first encrypted char selects the table entry that offsets both keys
      val tableIndex = chars[0].code and 0xff
      val tableValue = if (tableIndex < decodeTable.size) decodeTable[tableIndex].toInt() else 60
      val mixed = y xor z
      var key = (mixed and 0xff) - tableValue
      if (key < 0) {
        key += 0x100
      }
      var unshiftedChar = ((mixed and 0xffff) ushr 8) - tableValue
      if (unshiftedChar < 0) {
        unshiftedChar += 0x100
      }
      for (i in chars.indices) {
        chars[i] = if (i % 2 == 0) {
          (chars[i].code xor key).toChar()
        } else {
          (chars[i].code xor unshiftedChar).toChar()
        }
        if (i % 2 == 0) {
          key = ((key shl 5) or (key ushr 3)) xor chars[i].code
          key = key and 0xFF
        } else {
          unshiftedChar = ((unshiftedChar shl 5) or (unshiftedChar ushr 3)) xor chars[i].code
          unshiftedChar = unshiftedChar and 0xFF
        }
      }
      return String(chars).intern().also {
        decodedStrings[index] = it
      }
    }

    @Suppress("SpellCheckingInspection")
    private val decodeTable = uintArrayOf(
      0x1Cu, 0x07u, 0x76u, 0x61u, 0x86u, 0x58u, 0xC6u, 0x5Cu, 0x4Fu, 0x13u, 0xEEu, 0xCEu, 0x9Du, 0x8Cu, 0xD7u, 0xAAu,
      0x21u, 0xE6u, 0xA6u, 0xF8u, 0xA5u, 0x4Au, 0xA2u, 0x00u, 0x2Eu, 0xC9u, 0x74u, 0x4Eu, 0x0Bu, 0x7Cu, 0x63u, 0x38u,
      0x1Fu, 0x69u, 0xCDu, 0xF2u, 0x1Eu, 0x14u, 0x89u, 0x08u, 0xD2u, 0x33u, 0x70u, 0x24u, 0xFBu, 0x6Au, 0xA9u, 0xBCu,
      0x67u, 0x9Cu, 0x87u, 0xF5u, 0x3Au, 0xCBu, 0x88u, 0xE3u, 0x5Bu, 0x11u, 0x95u, 0x12u, 0xFDu, 0xABu, 0x98u, 0x01u,
      0x6Cu, 0xACu, 0x26u, 0xAFu, 0x77u, 0xADu, 0x05u, 0xE0u, 0xEBu, 0x48u, 0x2Bu, 0x39u, 0x52u, 0x7Bu, 0x73u, 0xBAu,
      0x96u, 0xFCu, 0xDDu, 0xBFu, 0x60u, 0xE8u, 0xA7u, 0x62u, 0x04u, 0x2Au, 0xAEu, 0x0Du, 0xD9u, 0x4Du, 0x6Eu, 0x47u,
      0xCAu, 0x56u, 0xD1u, 0x94u, 0x5Eu, 0xA8u, 0x40u, 0xECu, 0x6Fu, 0xB5u, 0x6Du, 0xFFu, 0x06u, 0x78u, 0x50u, 0x0Au,
      0xA4u, 0xF7u, 0xE7u, 0xBDu, 0x5Fu, 0x59u, 0x7Fu, 0xB6u, 0x09u, 0x68u, 0x8Fu, 0x93u, 0x5Du, 0xEDu, 0x37u, 0x3Du,
      0x8Bu, 0x1Bu, 0x4Cu, 0x51u, 0x34u, 0xF1u, 0xD5u, 0x18u, 0xC0u, 0x15u, 0x0Fu, 0x10u, 0xF6u, 0xD8u, 0x8Eu, 0xD0u,
      0x79u, 0x9Eu, 0x8Du, 0x27u, 0x22u, 0x64u, 0xB8u, 0xCFu, 0x82u, 0xD6u, 0x29u, 0x54u, 0xDFu, 0x75u, 0xB9u, 0xC7u,
      0x23u, 0x30u, 0xE9u, 0xBBu, 0xDBu, 0x85u, 0xC3u, 0x7Eu, 0xCCu, 0x44u, 0xE4u, 0x16u, 0x49u, 0x83u, 0x65u, 0xA0u,
      0x41u, 0x42u, 0x84u, 0xB0u, 0xF4u, 0x9Fu, 0x1Au, 0x0Eu, 0x5Au, 0xDCu, 0xE1u, 0xBEu, 0x28u, 0x81u, 0xB1u, 0x71u,
      0x45u, 0x35u, 0x2Cu, 0x91u, 0xB4u, 0xC8u, 0x19u, 0x43u, 0xA3u, 0x9Bu, 0x0Cu, 0x8Au, 0x36u, 0xE2u, 0x17u, 0xA1u,
      0x7Du, 0x66u, 0x99u, 0x25u, 0x2Fu, 0xEFu, 0x2Du, 0x80u, 0xC5u, 0x6Bu, 0xF0u, 0xDAu, 0x46u, 0xD3u, 0x55u, 0x3Bu,
      0xC1u, 0x1Du, 0x32u, 0x57u, 0xE5u, 0x3Fu, 0xC4u, 0x72u, 0x31u, 0xEAu, 0x20u, 0x03u, 0x4Bu, 0x02u, 0x97u, 0x9Au,
      0x92u, 0x90u, 0xFAu, 0xF3u, 0xF9u, 0xC2u, 0xB3u, 0x53u, 0x7Au, 0xFEu, 0xD4u, 0xDEu, 0x3Eu, 0xB7u, 0xB2u)
  }
}
