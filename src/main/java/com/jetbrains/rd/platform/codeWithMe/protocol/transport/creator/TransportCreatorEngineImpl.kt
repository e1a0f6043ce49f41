package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.util.text.Formats
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.codeWithMe.model.TransportType
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.TransportAcceptanceFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.transport.exception.NoConnectedTransportsException
import com.jetbrains.rd.platform.codeWithMe.settings.timeouts.TransportTimeouts
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.time.withTimeoutOrNull
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

class TransportCreatorEngineImpl(
  private val baseTransportLifetime: Lifetime,
) : TransportCreatorEngine {
  companion object {
    // Per-character masks used while unpacking the packed string table
    private val CHAR_MASKS = intArrayOf(93, 65, 85, 120, 43, 10, 122)

    // Substitution table selected by the first character of a packed string
    private val KEY_SHIFTS = intArrayOf(
      187, 1, 108, 155, 27, 33, 36, 152, 135, 166,
      129, 228, 172, 28, 248, 219, 199, 88, 159, 126,
      150, 123, 58, 67, 26, 207, 30, 170, 195, 162,
      99, 100, 65, 193, 158, 185, 14, 146, 235, 115,
      111, 189, 217, 141, 46, 113, 56, 133, 89, 174,
      15, 19, 55, 171, 9, 164, 96, 76, 181, 79,
      213, 210, 140, 31, 238, 98, 230, 243, 220, 223,
      216, 51, 54, 241, 117, 64, 91, 17, 25, 4,
      48, 112, 114, 37, 134, 82, 239, 16, 122, 62,
      254, 234, 29, 85, 180, 93, 74, 10, 224, 148,
      77, 194, 240, 196, 153, 192, 149, 226, 163, 237,
      32, 38, 214, 252, 201, 209, 102, 11, 116, 57,
      206, 246, 87, 121, 61, 35, 154, 78, 168, 242,
      18, 128, 5, 222, 41, 179, 251, 49, 44, 137,
      250, 151, 69, 80, 244, 227, 119, 103, 72, 39,
      130, 184, 23, 21, 20, 7, 104, 233, 13, 3,
      200, 197, 175, 66, 73, 139, 208, 109, 212, 169,
      204, 127, 132, 84, 186, 125, 221, 215, 42, 143,
      131, 145, 60, 101, 182, 253, 75, 81, 190, 232,
      83, 205, 225, 0, 198, 236, 138, 136, 107, 70,
      90, 245, 247, 147, 105, 202, 34, 24, 43, 249,
      165, 59, 120, 86, 94, 161, 22, 124, 6, 183,
      203, 229, 45, 110, 106, 12, 8, 50, 71, 95,
      2, 167, 157, 142, 188, 177, 47, 53, 97, 63,
      92, 160, 173, 40, 176, 211, 52, 218, 255, 68,
      118, 144, 231, 178, 156, 191,
    )

    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(26).also {
      val count = unpackStrings("\u001a\u0006\u0012?lM=\u001a\u0006\u0012?lM=\u001a\u0006\u0012?lM=", 106, it, 0)
      unpackStrings("\u000e\u0012\u0006+xY)\u000e\u0012\u0006+xY)\u000e\u0012\u0006+xY)\u0001\u000e\u0001\u000e\u0001\u000e\u001a,\u00bfuD\u00a0\u00ef\u00c8\\P\u00d8r}\u0090\\\u0002\u0016\u0087\u00d2\u00dc\u0090~\u00c5\u009cX\u00eb\u00e1 \u00bf\u00c5\u001f\u00af\u0085\u00daL\u00c8\u00e5\$QB\u0082\u007f\u00ab:g\u001b\u00fe_\u0080Z\u00c0E\u00a28\u0018\u0099\u00d6\u000499\u0017\u00a1\u0090\u00c4\u00a1\u0096S\u000e\u00cb\u0088IxW\u00e6\u00f9S\u0008\u00e2\u00b2\u00e6(\u0097\u0089\u00cd\u0013\u00bc\u0090g\u00a1\u00e2S\u0080\u00cbY*S#\u00b4\u0097\u0086o\u0017\u00ae\u00b5\u0003Az\u00b2\u0013\u00bd\u000c\u00a88\u00ad\u008aNhU\u00cd\u00e0C\u00fe\u00ac/\u0097\u0088\u009b\u00831q\u00ce\$\u00ec\u008d\u0004\u008b\u000eMc\u0003\u0084vv/\u00ee\u00ef\u0093\u0080\u001e\u0089&\u00b3\u0012\u00dc\u0013\u00c3\u000a\u0015C\u0087\u0017)\u00ca\u00ddoV\u009c\u00f8\u00d1\u00a7bE|\u00b3\u0095LM\u00fd\u0001x'\u0017\u0018\u001e\u00c3\\p\u00d3B\u001f\u0014I1k\u00de[6\u001a\u00f4\u0001&xu)\u00aa\u00a5\u0089\u00c6_\u00c8>\u00c8\u00cf\u00b6\u0000\u0095\u0081\u009etV\u001c\u00da\u0011Y?,\u001b\u0016W6\u00c4\u00cbn\u000d\u00def\u00faj\"+k\u0099\u00fe_\u00e2\u0006\u009ar'\u0001\u000e\u0019\u001aXM\u00bd4\u00c9\u00ae\u00b7\u00e9F\u008ac\u00b7\u00fc\u0088RR]f\u008c(\u001c|\\\u0087%G\u0003\u00e2UU3\u0090\u00e8.\u00bfo\u001f\u00fb\u0010\u0095\u0093\u0097\u00ec\u007f6\u00d5E\u00c3\u00c8?k\u00f1\u001d\u00c5\u0087\u00a5/W#H?\u00aa\u0005#*`|\u009e&<K\u009e7\u00b1lKR\u00da\u00f3\u00a6\u00d5':#\u0087\u0096\u000ev[\u00a6\u00e9\u00d6?\u00ac\u00f6\u0085\u0099\u009a\u00dd\u00ea\u00a1\u00f6\u00c2I:\u001e\u00e13\u00a9\u00c40\u00e3\u00edq\u0001\u009e\"\u00f6;\u0007]\u0018\u00cd\u00ed\u00de\u00bcKi\u00f0W\u00d9>w\u009a\u00dd\u00bf\u00b4\u0096\u008f\u00a8\u0093\u009f\u000f,R<\u00b7,\u0005\u0005g`\u001e\u00f2g\u00c4\u0084\u0000\u00c6\u0001\u000e%\u007f\u0081\u00e56\u00adS\u009e.\u00f0\u00c1%\u00e9F\u00f98=`\u009c\u0081q\u0005\u00d1!\u00a6\u00b7\u00e8\u00b4\u00a3\u00e1\u0001%\u00ab\u00c9|\u00b5\u00aa\u00ab\u0005\u0006\u00f7\u00c7\u001a\u0009,\u000b]x\u00d1m\u00b0\u00d0\u00c9\u00a9\u0080\u00c8\u00b9\u00fb\u00f3\u008f|\u009c\u00e6Rt\u009ff\u008f\u00a21\u00e1{R\u0092\u00aa\u0086\u00e6\u00de\u00bb\u0007\u00d6\u00a9\u0089GK|\u0001\u00b2v\u0001\u00b8", 126, it, count)
    }
    private val decryptedStrings = arrayOfNulls<String>(26)

    private val transportIndex = AtomicInteger(0)

    // Splits a packed blob into length-prefixed chunks (the first one is 21 long) and unmasks each of them.
    private fun unpackStrings(packed: String, mask: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var chunkLength = 21
      var cursor = -1
      while (true) {
        cursor++
        val chars = packed.substring(cursor, cursor + chunkLength).toCharArray()
        var position = 0
        do {
          chars[position] = (chars[position].code xor (mask xor CHAR_MASKS[position % 7])).toChar()
          position++
        }
        while (position < chars.size)
        target[count++] = String(chars).intern()
        cursor += chunkLength
        if (cursor >= packed.length) {
          return count
        }
        chunkLength = packed[cursor].code
      }
    }

    // Decrypts a string of the table on first use and caches the result.
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      val index = (id xor key xor 0xffffe2a9.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }

      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = KEY_SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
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
      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }

  private val myCreators = ContainerUtil.createConcurrentList<TransportCreator>()

  override fun getCreators(): List<TransportCreator> {
    return myCreators.toList()
  }

  override fun addCreator(creator: TransportCreator) {
    myCreators.add(creator)
  }

  override fun addCreators(creators: List<TransportCreator>) {
    creators.forEach(::addCreator)
  }

  override fun getCreatorsOfType(transportType: TransportType): List<TransportCreator> {
    val creatorsOfType = mutableListOf<TransportCreator>()
    for (creator in myCreators) {
      if (creator.transportType == transportType) {
        creatorsOfType.add(creator)
      }
    }
    return creatorsOfType
  }

  override suspend fun waitFirstConnectedTransport(lifetime: Lifetime): TransportInfo? {
    val stringKey = 84927262633635L.toInt()
    logger.info(decryptString(1420676111, 1420682133, stringKey) + myCreators.size)

    if (myCreators.isEmpty()) {
      throw NoConnectedTransportsException(decryptString(1420676108, 1420678041, stringKey))
    }

    val methodLifetime = baseTransportLifetime.createNested()
    val firstTransportFuture = CompletableFuture<TransportInfo>()
    val currentTransportIndex = transportIndex.getAndIncrement()
    val engineName = decryptString(1420676109, 1420673355, stringKey) + currentTransportIndex
    lifetime.onTermination(TransportCreatorEngineImplWaitFirstConnectedTransportClosure2(engineName))

    val unacceptedTransportCreatorsCount = AtomicInteger(0)

    for (creator in myCreators.toList()) {
      val creatorName = decryptString(1420676098, 1420676717, stringKey) + creator.transportType.presentableName() +
                        decryptString(1420676099, -1420661828, stringKey) + currentTransportIndex
      if (logger.isDebugEnabled) {
        logger.debug(creatorName + decryptString(1420676096, -1420672152, stringKey) + creator.name, null)
      }

      lifetime.launchBackground(action = TransportCreatorEngineImplWaitFirstConnectedTransportClosure3x2(
        creator, methodLifetime, creatorName, this, currentTransportIndex, firstTransportFuture,
        unacceptedTransportCreatorsCount, engineName))
    }

    val waitingDuration = TransportTimeouts.current.firstConnectedTransportTimeout()
    logger.info(engineName + decryptString(1420676097, -1420675513, stringKey) + Formats.formatDuration(waitingDuration) +
                decryptString(1420676102, 1420680700, stringKey))

    val firstConnectedTransport = withTimeoutOrNull(waitingDuration,
      TransportCreatorEngineImplWaitFirstConnectedTransportTransportCreateResultClosure(firstTransportFuture, engineName))
      ?: throw IllegalStateException(decryptString(1420676103, 1420667700, stringKey) + Formats.formatDuration(waitingDuration))

    logger.info(engineName + decryptString(1420676100, 1420657342, stringKey) + firstConnectedTransport.name)

    return firstConnectedTransport
  }

  internal fun failCreator(notConnectedTransportsCount: AtomicInteger,
                           transportCreateFuture: CompletableFuture<TransportInfo>,
                           engineName: String,
                           sharedTransportIndex: Int,
                           creatorName: String,
                           creator: TransportCreator) {
    val stringKey = 1092743682645L.toInt()
    if (logger.isDebugEnabled) {
      logger.debug(creatorName + decryptString(-1821984534, 1821986764, stringKey) + creator.name, null)
    }
    if (notConnectedTransportsCount.incrementAndGet() != myCreators.size) {
      return
    }
    transportCreateFuture.completeExceptionally(NoConnectedTransportsException(
      engineName + decryptString(-1821984533, 1821983170, stringKey) + myCreators.size +
      decryptString(-1821984540, -1821974750, stringKey) + sharedTransportIndex +
      decryptString(-1821984539, -1821997076, stringKey)))
  }

  internal fun sendTransportIndex(creatorName: String, transportInfo: TransportInfo, transportIndex: Int) {
    logger.info(creatorName + decryptString(-438393726, -438385058, 27612783134267L.toInt()) + transportIndex)
    transportInfo.transport.send(FrameFactory.createTransportIndexFrame(transportIndex))
  }

  internal suspend fun getTransportAcceptance(creatorName: String, transportInfo: TransportInfo): Boolean {
    val stringKey = 73661765684936L.toInt()
    val transportAcceptedDuration = TransportTimeouts.current.transportAcceptanceTimeout()
    logger.info(creatorName + decryptString(1218407536, 1218393689, stringKey) + transportInfo.name +
                decryptString(1218407539, -1218404333, stringKey) + Formats.formatDuration(transportAcceptedDuration))

    val clientAcceptance = withTimeoutOrNull(transportAcceptedDuration,
      TransportCreatorEngineImplGetTransportAcceptanceTransportAcceptedFrameClosure(transportInfo))

    if (clientAcceptance == null) {
      if (logger.isDebugEnabled) {
        logger.debug(creatorName + decryptString(1218407538, 1218382443, stringKey) +
                     Formats.formatDuration(transportAcceptedDuration), null)
      }
      return false
    }

    if (clientAcceptance !is TransportAcceptanceFrame) {
      logger.warn(creatorName + decryptString(1218407541, 1218401310, stringKey) + clientAcceptance)
      return false
    }

    return clientAcceptance.accepted
  }
}

private val logger = logger<TransportCreatorEngineImpl>()
