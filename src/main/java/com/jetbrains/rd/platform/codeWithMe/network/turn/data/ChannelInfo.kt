package com.jetbrains.rd.platform.codeWithMe.network.turn.data

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.platform.codeWithMe.network.turn.TurnMessageUtil
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import java.net.InetSocketAddress
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.atomic.AtomicReference

data class ChannelInfo(
  val lifetime: LifetimeDefinition,
  val channelNumber: Char,
  val peerAddress: InetSocketAddress,
)

{

  fun updateChannelLifetimeFromNow(lifetimeSeconds: Int = defaultChannelLifetimeSeconds) {
    val newExpirationTimestamp = Instant.now().epochSecond + lifetimeSeconds
    expiration.set(Instant.ofEpochSecond(newExpirationTimestamp))
    val newExpiration = expiration.get()
    val seed = 117062673725347L.toInt()
    logger.info(decodeString(954901751, 954919424, seed) + dateFormatter.format(newExpiration) +
                decodeString(954901750, 954898398, seed) + lifetimeSeconds +
                decodeString(954901745, -954895904, seed) + newExpiration.epochSecond +
                decodeString(954901744, -954917877, seed))
  }

  val expiration = AtomicReference(Instant.now())
  val state : IProperty<ChannelState> = Property(ChannelState.FREE)

  val isRefreshRequired: Boolean
    get() =
      if(lifetime.isNotAlive) false
      else state.value != ChannelState.TERMINATING &&
           Instant.now().epochSecond >= expiration.get().epochSecond - Duration.ofMinutes(2).toSeconds()

  init {
    updateChannelLifetimeFromNow()
  }

  override fun toString(): String {
    val seed = 25233391433323L.toInt()
    return decodeString(-458562245, 458561033, seed) + TurnMessageUtil.toHex(channelNumber) +
           decodeString(-458562246, -458561998, seed) + peerAddress +
           decodeString(-458562251, -458583455, seed) + state.value.name
  }

  companion object {
    // Per-position masks used when unpacking the encrypted string table
    private val unpackMasks = intArrayOf(106, 106, 86, 23, 122, 52, 32)

    // Substitution table selecting the starting keys for an encrypted entry from its first character
    private val stringKeyTable = intArrayOf(
      154, 224, 79, 168, 9, 107, 126, 192, 10, 121, 95, 181, 247, 146, 167, 157,
      213, 211, 117, 159, 85, 190, 22, 65, 41, 252, 25, 220, 191, 175, 246, 232,
      226, 72, 120, 15, 150, 80, 139, 244, 136, 26, 133, 186, 45, 115, 111, 87,
      113, 103, 206, 76, 189, 153, 68, 148, 217, 152, 67, 233, 54, 147, 53, 33,
      83, 18, 255, 161, 149, 142, 204, 63, 1, 201, 13, 143, 250, 182, 91, 75,
      24, 196, 145, 248, 112, 169, 129, 99, 235, 116, 42, 7, 179, 40, 223, 207,
      214, 35, 122, 249, 66, 218, 74, 16, 180, 86, 137, 114, 73, 164, 187, 21,
      128, 165, 125, 109, 242, 177, 178, 254, 118, 3, 8, 216, 62, 158, 227, 240,
      221, 101, 124, 173, 61, 12, 170, 60, 64, 71, 194, 123, 47, 28, 110, 219,
      52, 188, 229, 184, 130, 31, 23, 205, 36, 195, 82, 30, 176, 197, 163, 132,
      104, 156, 100, 55, 49, 11, 243, 202, 32, 106, 236, 6, 162, 185, 225, 144,
      0, 127, 38, 141, 230, 237, 43, 93, 172, 20, 14, 56, 4, 241, 27, 209,
      203, 50, 34, 198, 77, 134, 94, 105, 81, 59, 199, 17, 70, 215, 160, 234,
      174, 212, 208, 2, 51, 98, 102, 231, 151, 78, 39, 19, 84, 140, 108, 171,
      46, 58, 97, 238, 37, 44, 69, 90, 222, 253, 200, 251, 166, 131, 210, 183,
      89, 48, 119, 92, 239, 193, 88, 29, 135, 245, 155, 96, 57, 138, 5, 228,
    )

    private val packedStrings: Array<String> = unpackStrings()

    private val decodedStrings = arrayOfNulls<String>(12)

    private val logger: Logger = logger<ChannelInfo>()

    private const val defaultChannelLifetimeSeconds = 600

    private val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME.withZone(ZoneId.systemDefault())

    private fun unpackStrings(): Array<String> {
      val strings = ArrayList<String>(12)
      unpack("ppL\u000d`.:p", 8, 55, strings)
      unpack("JJv7Z\u0014\u0000JJv7\u001b\u00fa\u00d7\u00a2\u0007k\\a\"m\u00be\u001b\u00eb\u00d38\u0019Fzb\u00ea(\u0092d\u00df\u00d2q\u00169\u0005I>\u00d3r\u0002\u0011\u00f8\u0096\u00a0\u0019\u00c4\u000d\u00fd\u00fc\u0097\u0007\u0012\u00bdF\u00d2\u00e9~\u0009\u0001^\u000d\u0092mi\u00ea\u0009\u00c3\u00aeV\u001c^\u00b3\u0018\u00e5\u0007B\u00c7&O\u00c3(O\u0008\u0012\u00b4/0\u0085\u00f2[\u00d9\u0001J\u0001J\u0001J", 11, 13, strings)
      return strings.toTypedArray()
    }

    // Splits a packed literal into length-prefixed chunks and unmasks each chunk
    private fun unpack(packed: String, firstLength: Int, key: Int, out: MutableList<String>) {
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor unpackMasks[j % 7])).toChar()
        }
        out.add(String(chars).intern())
        offset += length
        if (offset >= packed.length) break
        length = packed[offset].code
        offset++
      }
    }

    // Decrypts an entry of the string table on first use and caches the result
    private fun decodeString(selector: Int, key: Int, seed: Int): String {
      val index = (selector xor seed xor 0xffffd356.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = packedStrings[index].toCharArray()
      val shift = stringKeyTable[chars[0].code and 0xff]
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
