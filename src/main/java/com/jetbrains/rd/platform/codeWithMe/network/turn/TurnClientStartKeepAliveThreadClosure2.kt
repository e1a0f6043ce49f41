package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.time.delay
import org.ice4j.Transport
import org.ice4j.TransportAddress
import java.time.Duration
import java.util.concurrent.CancellationException

internal class TurnClientStartKeepAliveThreadClosure2(
  private val turnClient: TurnClient,
  private val lifetime: Lifetime,
  private val refreshDelay: Duration,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      turnClient.isKeepAliveThreadRunning.set(true)
      TurnClient.logger.info(decodeString(52952280 - 25415, 52952280 - 465, STRING_KEY.toInt()))

      while (lifetime.isAlive) {
        delay(refreshDelay)

        TurnClient.logger.debug { decodeString(52952280 - 25416, -52952280 - -9392, STRING_KEY.toInt()) }
        val allocation = turnClient.activeAllocationOrNull
        TurnClient.logger.debug {
          decodeString(52952280 - 25413, -52952280 - -18347, STRING_KEY.toInt()) + allocation?.relayedAddress
        }
        if (allocation == null) {
          TurnClient.logger.info(decodeString(52952280 - 25414, 52952280 - 10453, STRING_KEY.toInt()))
          continue
        }
        if (allocation.lifetime.isNotAlive) {
          TurnClient.logger.info(decodeString(52952280 - 25411, 52952280 - 30414, STRING_KEY.toInt()))
          continue
        }

        try {
          if (allocation.isRefreshRequired()) {
            turnClient.refreshAllocation()
          }

          TurnClient.logger.debug { decodeString(52952280 - 25412, 52952280 - 23437, STRING_KEY.toInt()) }
          // Re-bind every channel whose binding needs a refresh
          for (channelBinding in turnClient.socket.peersByChannel.values) {
            if (channelBinding.isRefreshRequired()) {
              val peer = TransportAddress(channelBinding.peerAddress, Transport.UDP)
              turnClient.channelBind(channelBinding.channelNumber, peer)
            }
          }
        }
        catch (e: TurnError) {
          TurnClient.logger.error(decodeString(52952280 - 25410, -52952280 - -3172, STRING_KEY.toInt()) + e.message, e)
          continue
        }
        catch (e: Throwable) {
          TurnClient.logger.error(decodeString(52952280 - 25407, 52952280 - 16024, STRING_KEY.toInt()) + e.message, e)
          continue
        }
      }
      TurnClient.logger.info(decodeString(52952280 - 25408, -52952280 - -20874, STRING_KEY.toInt()))
    }
    catch (e: InterruptedException) {
      TurnClient.logger.info(decodeString(52952280 - 25405, 52952280 - 31295, STRING_KEY.toInt()))
    }
    catch (e: CancellationException) {
      TurnClient.logger.info(decodeString(52952280 - 25406, -52952280 - -31775, STRING_KEY.toInt()))
    }
    catch (e: Throwable) {
      TurnClient.logger.error(decodeString(52952280 - 25403, -52952280 - -3391, STRING_KEY.toInt()) + e.message, e)
    }
  }

  companion object {
    private const val STRING_KEY = 50079371601042L

    private val encodedStrings: Array<String?>

    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(14)
      val chunkKeys = intArrayOf(47, 119, 89, 56, 33, 111, 87)
      var count = 0

      // Splits a blob into chunks, each one after the first prefixed by its length, and unmasks them
      fun unpack(blob: String, firstLength: Int, key: Int) {
        var length = firstLength
        var offset = -1
        while (true) {
          offset++
          val chars = blob.substring(offset, offset + length).toCharArray()
          var j = 0
          do {
            chars[j] = (chars[j].code xor (key xor chunkKeys[j % 7])).toChar()
            j++
          } while (j < chars.size)
          strings[count++] = String(chars).intern()
          offset += length
          if (offset >= blob.length) {
            return
          }
          length = blob[offset].code
        }
      }

      unpack("", '8'.code, 42)
      unpack("", '='.code, 30)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(14)
    }

// region Decode table
// @formatter:off
    private val DECODE_TABLE = intArrayOf(
      92, 229, 131, 42, 173, 171, 164, 69, 147, 212, 110, 145,
      200, 60, 30, 58, 150, 193, 172, 127, 177, 228, 176,
      137, 206, 115, 102, 64, 255, 252, 66, 101, 225, 70,
      22, 211, 232, 100, 23, 33, 38, 76, 236, 192, 168, 235,
      165, 39, 9, 74, 94, 10, 221, 4, 175, 216, 135, 218,
      245, 52, 244, 54, 166, 188, 233, 143, 204, 183, 129,
      108, 27, 119, 77, 117, 180, 199, 120, 242, 2, 104, 227,
      79, 139, 253, 186, 220, 17, 222, 90, 148, 196, 234, 72,
      93, 80, 197, 65, 73, 144, 223, 20, 116, 157, 14, 226, 3,
      151, 146, 7, 132, 170, 128, 190, 48, 111, 6, 67, 11, 184,
      133, 122, 123, 140, 15, 32, 156, 224, 203, 167, 16, 0, 35,
      249, 149, 195, 154, 36, 37, 153, 113, 185, 217, 198, 238,
      44, 47, 99, 109, 18, 103, 250, 85, 158, 107, 152, 50, 53,
      214, 231, 194, 125, 205, 181, 106, 41, 179, 59, 45, 56,
      155, 189, 202, 243, 40, 246, 210, 21, 49, 25, 86, 209,
      112, 162, 251, 136, 46, 1, 29, 134, 19, 161, 141, 5, 26,
      201, 159, 207, 68, 130, 43, 247, 83, 57, 78, 89, 160, 91,
      62, 241, 121, 81, 71, 28, 230, 187, 124, 105, 13, 96,
      169, 55, 219, 215, 88, 24, 178, 138, 87, 61, 240, 191, 182,
      75, 12, 63, 82, 31, 114, 95, 98, 34, 126, 254, 97, 84,
      239, 163, 213, 248, 8, 118, 208, 237, 142, 51, 174
    );
// @formatter:on
// endregion

    private fun decodeString(index: Int, key: Int, seed: Int): String {
      val slot = (index xor seed xor 0x3d03) and 0xffff
      return decodedStrings[slot] ?: run {
        val s = encodedStrings[slot]!!.toCharArray()
        val shift = DECODE_TABLE[s[0].code and 0xff]
        val mixed = key xor seed

        var j = (mixed and 0xff) - shift
        if (j < 0) {
          j += 256
        }

        var i = ((mixed and 0xffff) ushr 8) - shift
        if (i < 0) {
          i += 256
        }

        for (position in s.indices) {
          val c = s[position]
          if (position % 2 == 0) {
            s[position] = (c.code xor j).toChar()
            j = ((j ushr 3 or (j shl 5)) xor s[position].code) and 0xff
          }
          else {
            s[position] = (c.code xor i).toChar()
            i = ((i ushr 3 or (i shl 5)) xor s[position].code) and 0xff
          }
        }

        String(s).intern().also {
          decodedStrings[slot] = it
        }
      }
    }
  }
}
