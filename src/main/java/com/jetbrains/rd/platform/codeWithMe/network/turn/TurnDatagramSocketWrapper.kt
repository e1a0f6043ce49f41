package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.platform.codeWithMe.network.DatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.network.IDatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.network.TurnPacketEvent
import com.jetbrains.rd.platform.codeWithMe.network.turn.channel.TurnChannelPacketUtils
import com.jetbrains.rd.platform.codeWithMe.network.turn.data.ChannelInfo
import com.jetbrains.rd.platform.codeWithMe.network.turn.data.PermissionInfo
import com.jetbrains.rd.platform.codeWithMe.network.turn.message.indication.SendIndication
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.ice4j.StunException
import org.ice4j.Transport
import org.ice4j.TransportAddress
import org.ice4j.message.Message
import org.ice4j.stack.StunStack

class TurnDatagramSocketWrapper(val lifetime: Lifetime, private val turnServerAddress: InetSocketAddress, private val stunStack: StunStack) :
  IDatagramSocketWrapper {

  override val localAddress: InetSocketAddress?
    get() = socket.localAddress

  val socket = DatagramSocketWrapper(lifetime)

  val channelsByPeer = ConcurrentHashMap<InetSocketAddress, ChannelInfo>()

  val permissionsByPeer = ConcurrentHashMap<InetSocketAddress, PermissionInfo>()

  private val advisesByPeer = ConcurrentHashMap<InetSocketAddress, ((ByteArray) -> Unit)>()

  val peersByChannel = ConcurrentHashMap<Char, ChannelInfo>()

  private val remainingPacketsAdvise = Signal<TurnPacketEvent>()

  private val messageEvents = MultiMap.createConcurrent<Char, (Message) -> Unit>()

  init {
    val stringKey = 112098010525851L.toInt()
    logger.info(decryptString(635905101, 635951640 - 24010, stringKey) + turnServerAddress)
    socket.adviseOnSpecificAddressPackets(lifetime, turnServerAddress, {
      turnServerPacketHandler(it)
    })
  }

  fun dispatchDataFromPeer(peerAddress: InetSocketAddress, data: ByteArray) {
    advisesByPeer[peerAddress]?.let { it(data) }
      ?: remainingPacketsAdvise.fire(TurnPacketEvent(peerAddress, data))
  }

  fun adviseOnSpecificMessages(adviseLifetime: Lifetime, messageTypes: Array<Char>, handler: (Message) -> Unit) {
    messageTypes.forEach { adviseOnSpecificMessage(adviseLifetime, it, handler) }
  }

  override fun adviseOnRemainingPackets(adviseLifetime: Lifetime, handler: (InetSocketAddress, ByteArray) -> Unit) {
    remainingPacketsAdvise.advise(adviseLifetime, TurnDatagramSocketWrapperAdviseOnRemainingPacketsClosure(handler))
  }

  override fun adviseOnSpecificAddressPackets(adviseLifetime: Lifetime, address: InetSocketAddress, handler: (ByteArray) -> Unit) {
    adviseLifetime.bracketIfAlive(
      {
        advisesByPeer[address] = handler
      },
      {
        advisesByPeer.remove(address)
      }
    )
  }

  override fun send(buffer: ByteArray, address: InetSocketAddress) {
    val stringKey = 137174985608900L.toInt()
    val channel = channelsByPeer[address]

    if (channel != null) {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(1974831690 + 20431, -1974831690 - 8354, stringKey) + toHex(channel.channelNumber) + decryptString(1974831690 + 20412, 1974831690 + 29043, stringKey) + address)
      }

      socket.send(TurnChannelPacketUtils.formatPacket(channel.channelNumber, buffer), turnServerAddress)
      return
    }

    if (address == turnServerAddress) {
      if (logger.isTraceEnabled) {
        logger.trace(decryptString(1974831690 + 20413, -1974831690 - 12190, stringKey) + address)
      }

      socket.send(buffer, address)
      return
    }

    if (logger.isTraceEnabled) {
      logger.trace(decryptString(1974831690 + 20410, -1974831690 - 6877, stringKey) + address)
    }

    socket.send(
      SendIndication(TransportAddress(address, Transport.UDP), buffer).create().encode(stunStack),
      turnServerAddress
    )
  }

  private fun turnServerPacketHandler(packet: ByteArray) {
    val stringKey = 125782652229161L.toInt()
    val channelNumber = TurnChannelPacketUtils.getChannelNumberFromPacket(packet)

    if (peersByChannel.containsKey(channelNumber)) {
      val channel = peersByChannel.getValue(channelNumber)

      val data = TurnChannelPacketUtils.getDataFromPacket(packet)

      if (logger.isTraceEnabled) {
        logger.trace(decryptString(-239989170 - 19295, -239989170 - 6400, stringKey) + channel)
      }

      dispatchDataFromPeer(channel.peerAddress, data)

      return
    }

    val message = try {
      Message.decode(packet, 0, packet.size)
    } catch (e: StunException) {
      logger.error(decryptString(-239989170 - 19297, -239989170 - 14998, stringKey), e)
      return
    }

    val handlers: Collection<(Message) -> Unit> = messageEvents[message.messageType]
    if (logger.isDebugEnabled) {
      logger.debug(decryptString(-239989170 - 19307, 239989170 + 19484, stringKey) + toHex(message.messageType) + decryptString(-239989170 - 19308, -239989170 - 20958, stringKey) + handlers.size)
    }

    if (handlers.isEmpty()) {
      logger.warn(decryptString(-239989170 - 19309, -239989170 - 25820, stringKey) + toHex(message.messageType))
      return
    }

    handlers.forEach {
      it(message)
    }
  }

  private fun adviseOnSpecificMessage(adviseLifetime: Lifetime, messageType: Char, handler: (Message) -> Unit) {
    adviseLifetime.bracketIfAlive(
      {
        messageEvents.putValue(messageType, handler)
      },
      {
        messageEvents.remove(messageType, handler)
      }
    )
  }

  private fun toHex(c: Char): String =
    String.format(decryptString(514521237, 514508250, 89158711585884L.toInt()), c.code.toShort())

  companion object {
    // Substitution table that derives the starting key of each encoded string
    private val KEY_TABLE = intArrayOf(
      38, 56, 115, 20, 116, 143, 31, 136, 232, 216, 137, 153, 220, 240, 95, 100,
      205, 91, 93, 186, 61, 130, 73, 169, 14, 151, 84, 177, 242, 32, 215, 164,
      83, 59, 78, 79, 94, 18, 180, 141, 170, 203, 135, 58, 131, 13, 139, 27,
      192, 128, 199, 146, 19, 65, 226, 62, 114, 110, 81, 123, 190, 208, 176, 244,
      21, 229, 161, 117, 26, 103, 76, 138, 197, 111, 63, 43, 121, 182, 10, 106,
      247, 191, 9, 35, 162, 6, 222, 181, 214, 132, 98, 212, 152, 194, 17, 245,
      29, 213, 122, 107, 174, 22, 165, 163, 241, 66, 173, 49, 236, 196, 39, 149,
      97, 239, 77, 126, 72, 44, 211, 125, 8, 218, 99, 248, 228, 129, 101, 209,
      28, 69, 154, 0, 168, 204, 119, 201, 109, 24, 178, 60, 224, 157, 167, 71,
      46, 25, 202, 221, 198, 50, 30, 156, 206, 254, 184, 105, 223, 243, 234, 48,
      230, 250, 185, 231, 5, 37, 217, 74, 4, 16, 104, 249, 235, 40, 140, 233,
      41, 227, 75, 108, 225, 23, 246, 158, 124, 34, 36, 47, 160, 219, 55, 251,
      155, 11, 96, 145, 42, 2, 159, 120, 255, 52, 148, 118, 33, 80, 82, 189,
      253, 147, 127, 172, 134, 237, 188, 207, 193, 64, 187, 171, 89, 87, 150, 195,
      1, 142, 67, 68, 12, 144, 57, 88, 200, 113, 70, 90, 175, 183, 133, 7,
      51, 238, 53, 92, 85, 252, 112, 210, 86, 15, 179, 102, 45, 166, 54, 3
    )

    // Repeating mask applied to every character of the packed string blobs
    private val BLOB_KEY = intArrayOf(40, 103, 90, 66, 112, 84, 17)

    private val encryptedStrings = arrayOfNulls<String>(29).also { table ->
      val next = decodeBlob("", 8, 66, table, 0)
      decodeBlob("", 6, 121, table, next)
    }

    private val decodedStrings = arrayOfNulls<String>(29)

    // Splits a blob of length-prefixed segments into the table, unmasking each segment
    private fun decodeBlob(blob: String, firstLength: Int, mask: Int, table: Array<String?>, start: Int): Int {
      var next = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = blob.substring(offset, offset + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (mask xor BLOB_KEY[j % 7])).toChar()
        }
        table[next++] = String(chars).intern()
        offset += length
        if (offset >= blob.length) return next
        length = blob[offset].code
        offset++
      }
    }

    // Decodes and caches the string selected by index and key
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0xffffd4d2.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = KEY_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
