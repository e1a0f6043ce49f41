package com.jetbrains.rd.platform.codeWithMe.protocol.channel

import com.intellij.openapi.diagnostic.trace
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.Frame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.FrameFactory
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.PingFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.transport.NamedTransportEntity
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.platform.util.readAll
import com.jetbrains.rd.platform.util.writeAll
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import tlschannel.NeedsReadException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

class FramedByteChannelImpl(lifetime: Lifetime,
                            private val id: String,
                            private val underlyingChannel: ByteChannel) : FramedByteChannel, NamedTransportEntity {
  companion object {
    private const val REUSED_BUFFER_SIZE = 64 * 1024
    private const val MESSAGE_LENGTH_BUFFER_SIZE = 4

    private val threadLocalReadBuffer = ThreadLocal.withInitial {
      ByteBuffer.allocate(REUSED_BUFFER_SIZE)
    }

    private val threadLocalWriteBuffer = ThreadLocal.withInitial {
      ByteBuffer.allocate(REUSED_BUFFER_SIZE)
    }

    // Encoded message texts, decoded lazily by decodeString
    private val encodedStrings: Array<String?>
    private val decodedStrings = arrayOfNulls<String>(45)

    private val terminationMessage: String

    init {
      val salt: (Int) -> Int = { when (it) { 0 -> 34; 1 -> 119; 2 -> 8; 3 -> 79; 4 -> 126; 5 -> 72; else -> 116 } }
      val strings = arrayOfNulls<String>(45)
      var count = 0
      var source = ""
      var sourceLength = source.length
      var segmentLength = 8
      var position = -1
      var key = 27
      var secondPart = false
      // Each source holds length-prefixed segments; the first segment length is given up front
      while (true) {
        position++
        strings[count++] = unmask(source.substring(position, position + segmentLength), key, salt)
        position += segmentLength
        if (position < sourceLength) {
          segmentLength = source[position].code
          continue
        }
        if (secondPart) break
        source = ""
        sourceLength = source.length
        segmentLength = 54
        position = -1
        key = 114
        secondPart = true
      }
      encodedStrings = strings

      terminationMessage = unmask("", 114) { when (it) { 0 -> 89; 1 -> 89; 2 -> 68; 3 -> 109; 4 -> 7; 5 -> 124; else -> 36 } }
    }

    private fun unmask(text: String, key: Int, salt: (Int) -> Int): String {
      val chars = text.toCharArray()
      var j = 0
      do {
        chars[j] = (chars[j].code xor (key xor salt(j % 7))).toChar()
        j++
      } while (j < chars.size)
      return String(chars).intern()
    }

    private fun decodeString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0x7faf) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = when (chars[0].code and 0xff) {
          0 -> 181; 1 -> 247; 2 -> 98; 3 -> 45; 4 -> 47; 5 -> 69; 6 -> 219; 7 -> 222
          8 -> 188; 9 -> 231; 10 -> 108; 11 -> 90; 12 -> 179; 13 -> 146; 14 -> 73; 15 -> 147
          16 -> 196; 17 -> 127; 18 -> 91; 19 -> 4; 20 -> 237; 21 -> 57; 22 -> 109; 23 -> 92
          24 -> 211; 25 -> 33; 26 -> 115; 27 -> 125; 28 -> 41; 29 -> 12; 30 -> 132; 31 -> 229
          32 -> 249; 33 -> 70; 34 -> 62; 35 -> 168; 36 -> 0; 37 -> 64; 38 -> 223; 39 -> 137
          40 -> 80; 41 -> 100; 42 -> 149; 43 -> 156; 44 -> 111; 45 -> 26; 46 -> 38; 47 -> 101
          48 -> 199; 49 -> 221; 50 -> 180; 51 -> 250; 52 -> 129; 53 -> 217; 54 -> 135; 55 -> 213
          56 -> 198; 57 -> 197; 58 -> 244; 59 -> 210; 60 -> 43; 61 -> 27; 62 -> 203; 63 -> 171
          64 -> 65; 65 -> 205; 66 -> 136; 67 -> 66; 68 -> 63; 69 -> 185; 70 -> 28; 71 -> 120
          72 -> 122; 73 -> 3; 74 -> 40; 75 -> 116; 76 -> 207; 77 -> 190; 78 -> 202; 79 -> 18
          80 -> 142; 81 -> 79; 82 -> 22; 83 -> 29; 84 -> 44; 85 -> 208; 86 -> 51; 87 -> 204
          88 -> 138; 89 -> 99; 90 -> 130; 91 -> 118; 92 -> 140; 93 -> 36; 94 -> 119; 95 -> 105
          96 -> 2; 97 -> 11; 98 -> 13; 99 -> 48; 100 -> 182; 101 -> 14; 102 -> 167; 103 -> 97
          104 -> 126; 105 -> 209; 106 -> 178; 107 -> 235; 108 -> 215; 109 -> 95; 110 -> 201; 111 -> 84
          112 -> 227; 113 -> 96; 114 -> 75; 115 -> 20; 116 -> 195; 117 -> 187; 118 -> 86; 119 -> 134
          120 -> 145; 121 -> 176; 122 -> 163; 123 -> 234; 124 -> 103; 125 -> 214; 126 -> 110; 127 -> 225
          128 -> 220; 129 -> 183; 130 -> 68; 131 -> 123; 132 -> 16; 133 -> 104; 134 -> 246; 135 -> 85
          136 -> 107; 137 -> 67; 138 -> 193; 139 -> 151; 140 -> 253; 141 -> 52; 142 -> 150; 143 -> 17
          144 -> 162; 145 -> 160; 146 -> 114; 147 -> 243; 148 -> 169; 149 -> 239; 150 -> 144; 151 -> 61
          152 -> 128; 153 -> 82; 154 -> 248; 155 -> 170; 156 -> 8; 157 -> 164; 158 -> 148; 159 -> 53
          160 -> 5; 161 -> 39; 162 -> 158; 163 -> 10; 164 -> 19; 165 -> 251; 166 -> 72; 167 -> 172
          168 -> 42; 169 -> 200; 170 -> 93; 171 -> 30; 172 -> 157; 173 -> 252; 174 -> 102; 175 -> 218
          176 -> 186; 177 -> 31; 178 -> 174; 179 -> 131; 180 -> 143; 181 -> 165; 182 -> 46; 183 -> 60
          184 -> 166; 185 -> 173; 186 -> 175; 187 -> 78; 188 -> 74; 189 -> 117; 190 -> 59; 191 -> 141
          192 -> 121; 193 -> 159; 194 -> 21; 195 -> 50; 196 -> 152; 197 -> 155; 198 -> 230; 199 -> 189
          200 -> 192; 201 -> 161; 202 -> 255; 203 -> 240; 204 -> 153; 205 -> 55; 206 -> 226; 207 -> 245
          208 -> 56; 209 -> 32; 210 -> 15; 211 -> 76; 212 -> 24; 213 -> 236; 214 -> 224; 215 -> 112
          216 -> 216; 217 -> 83; 218 -> 37; 219 -> 154; 220 -> 242; 221 -> 228; 222 -> 77; 223 -> 94
          224 -> 177; 225 -> 23; 226 -> 238; 227 -> 89; 228 -> 206; 229 -> 191; 230 -> 81; 231 -> 25
          232 -> 241; 233 -> 232; 234 -> 184; 235 -> 194; 236 -> 71; 237 -> 254; 238 -> 124; 239 -> 49
          240 -> 1; 241 -> 35; 242 -> 133; 243 -> 212; 244 -> 88; 245 -> 139; 246 -> 9; 247 -> 6
          248 -> 58; 249 -> 113; 250 -> 34; 251 -> 106; 252 -> 233; 253 -> 87; 254 -> 7
          else -> 54
        }
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

  override val name = decodeString(1724619060 - (-2080).toChar().code, 1724487990 + (-6332).toChar().code,
                                   127880080842488L.toInt()) + id

  private val frameReceived = Signal<Frame>()
  private val errorReceived = Signal<Throwable>()

  private val readThread = AtomicReference<Thread?>()

  init {
    lifetime.onTermination {
      logger.info(name + terminationMessage)
      terminateReadThread()
    }
  }

  override fun send(frame: Frame) {
    val stringKey = 9176335258979L
    val frameBuffer = frame.compose()

    frameBuffer.rewind()

    val messageSize = frameBuffer.remaining()
    val totalSize = MESSAGE_LENGTH_BUFFER_SIZE + messageSize

    logger.trace {
      name + decodeString(-2009827380 - 3331, 2009827380 + 28338, stringKey.toInt()) + messageSize +
      decodeString(-2009827380 - 3330, 2009827380 + 3850, stringKey.toInt())
    }

    val buffer = when {
      totalSize > REUSED_BUFFER_SIZE -> ByteBuffer.allocate(totalSize)
      else -> threadLocalWriteBuffer.get().slice().apply { limit(totalSize) }
    }
    buffer.putInt(messageSize)
    buffer.put(frameBuffer)
    buffer.rewind()

    if (!underlyingChannel.isOpen) {
      logger.trace { name + decodeString(-2009827380 - 3329, 2009827380 + 13238, stringKey.toInt()) }
    } else {
      val fullyWritten = underlyingChannel.writeAll(buffer)
      if (!fullyWritten) {
        check(false) { name + decodeString(-2009827380 - 3335, 2009827380 - 1253, stringKey.toInt()) }
      }
    }
  }

  override fun adviseOnFrameReceived(lifetime: Lifetime, handler: (Frame) -> Unit) {
    frameReceived.advise(lifetime, handler)
  }

  override fun adviseOnErrorReceived(lifetime: Lifetime, handler: (Throwable) -> Unit) {
    errorReceived.advise(lifetime, handler)
  }

  override fun startReceiving() {
    val stringKey = 39898536659002L
    logger.trace { name + decodeString(-1709546010 - -20914, -1709546010 - -17470, stringKey.toInt()) }

    check(underlyingChannel.isOpen) {
      name + decodeString(-1709546010 - -20917, -1709546010 - -11089, stringKey.toInt()) +
      underlyingChannel.hashCode() + decodeString(-1709546010 - -20916, 1709546010 - 32531, stringKey.toInt())
    }

    val thread = Thread {
      val readerKey = 71692090552871L
      try {
        logger.info(name + decodeString(496493160 - (-27439).toChar().code, -496493160 - -30885, readerKey.toInt()))

        while (true) {
          if (underlyingChannel.isOpen) {
            val frame = readNextFrame()
            if (frame != null) {
              frameReceived.fire(frame)
              continue
            } else {
              logger.info(name + decodeString(496493160 - (-27456).toChar().code, 496493160 - (-15554).toChar().code,
                                              readerKey.toInt()))
            }
          }

          val channelHash = underlyingChannel.hashCode()
          val open = underlyingChannel.isOpen
          logger.info(name + decodeString(496493160 - (-27457).toChar().code, 496493160 - (-7966).toChar().code,
                                          readerKey.toInt()) + channelHash +
                      decodeString(496493160 - (-27458).toChar().code, 496493160 - (-24282).toChar().code,
                                   readerKey.toInt()) + open)

          Thread.sleep(500)
          break
        }
      } catch (ex: ClosedByInterruptException) {
        logger.info(name + decodeString(496493160 - (-27459).toChar().code, -496493160 - -26503, readerKey.toInt()))
      } catch (ex: InterruptedException) {
        logger.info(name + decodeString(496493160 - (-27460).toChar().code, 496493160 - (-10383).toChar().code,
                                        readerKey.toInt()))
      } catch (ex: ClosedChannelException) {
        logger.info(name + decodeString(496493160 - (-27461).toChar().code, -496493160 - -(-14067).toChar().code,
                                        readerKey.toInt()))
      } catch (ex: NeedsReadException) {
        logger.info(name + decodeString(496493160 - (-27462).toChar().code, -496493160 - -(-24846).toChar().code,
                                        readerKey.toInt()))
      } catch (ex: Throwable) {
        val message = ex.message
        logger.info(name + decodeString(496493160 - (-27463).toChar().code, 496493160 - (-20646).toChar().code,
                                        readerKey.toInt()) + message)
        if (message != null && !message.contains(decodeString(496493160 - (-27448).toChar().code,
                                                              496493160 - (-32515).toChar().code, readerKey.toInt()))) {
          if (ex !is IOException) {
            logger.error(name + decodeString(496493160 - (-27449).toChar().code, 496493160 - (-8819).toChar().code,
                                             readerKey.toInt()) + message, ex)
          }
          logger.info(name + decodeString(496493160 - (-27450).toChar().code, 496493160 - (-13389).toChar().code,
                                          readerKey.toInt()) + message)

          errorReceived.fire(ex)
        }
      }

      if (!underlyingChannel.isOpen) {
        // nothing to do
      } else {
        try {
          val channelHash = underlyingChannel.hashCode()
          val channelHash1 = underlyingChannel.hashCode()
          logger.info(name + decodeString(496493160 - (-27451).toChar().code, 496493160 - (-10175).toChar().code,
                                          readerKey.toInt()) + channelHash +
                      decodeString(496493160 - (-27452).toChar().code, -496493160 - -(-11964).toChar().code,
                                   readerKey.toInt()) + channelHash1)

          underlyingChannel.close()
        } catch (ignored: Throwable) {
          // it is `close`, so of course it may end up with an exception
        }
      }
    }.apply {
      name = decodeString(-1709546010 - -20895, -1709546010 - -16839, stringKey.toInt()) + id
      isDaemon = true
    }
    thread.start()

    val currentReadThread = readThread.getAndSet(thread)
    if (currentReadThread != null) {
      error(name + decodeString(-1709546010 - -20894, 1709546010 - (-31487).toChar().code, stringKey.toInt()))
    }
  }

  override suspend fun receiveSingleFrame(): Frame? {
    val stringKey = 44570687874530L
    require(readThread.get() == null) {
      decodeString(1812304890 - (-18021).toChar().code, 1812304890 - (-20340).toChar().code, stringKey.toInt())
    }
    return withContext(Dispatchers.IO) {
      val frameKey = 7547991789573L
      while (isActive) {
        val frame = readNextFrame() ?: error(
          ReceiveSingleFrameStrings.decodeString(-1734318240 - -(-9821).toChar().code,
                                                 1734318240 - (-1562).toChar().code, frameKey.toInt()))
        if (frame is PingFrame) {
          // ping frames are skipped
          continue
        }
        return@withContext frame
      }
      throw CancellationException(
        ReceiveSingleFrameStrings.decodeString(-1734318240 - -(-9822).toChar().code,
                                               1734187170 + (-529).toChar().code, frameKey.toInt()))
    }
  }

  private fun readNextFrame(): Frame? {
    val stringKey = 17676964972057L
    if (!underlyingChannel.isOpen) {
      logger.warn(name + decodeString(-1120386360 + -(-30429).toChar().code, 1120386360 + (-16211).toChar().code,
                                      stringKey.toInt()))
      return null
    }

    val readBuffer = threadLocalReadBuffer.get()!!
    readBuffer.rewind()

    val messageLengthBuffer = readBuffer.slice().apply { limit(MESSAGE_LENGTH_BUFFER_SIZE) }
    val readSuccessfully = underlyingChannel.readAll(messageLengthBuffer)

    if (!readSuccessfully) {
      logger.warn(name + decodeString(-1120386360 + -(-30427).toChar().code, -1120386360 - 20527, stringKey.toInt()))
      return null
    }
    readBuffer.rewind()
    val messageSize = readBuffer.int
    check(messageSize >= 0) {
      name + decodeString(-1120386360 + -(-30424).toChar().code, 1120386360 + (-18185).toChar().code,
                          stringKey.toInt()) + messageSize
    }

    check(messageSize <= 300_000_000L) {
      name + decodeString(-1120386360 + -(-30425).toChar().code, -1120386360 + -(-20734).toChar().code,
                          stringKey.toInt()) + messageSize +
      decodeString(-1120386360 + -(-30438).toChar().code, -1120386360 - 20432, stringKey.toInt())
    }

    val messageSizeBuffer = if (messageSize <= REUSED_BUFFER_SIZE) {
      readBuffer.rewind()
      readBuffer
    }
    else {
      ByteBuffer.allocate(messageSize)
    }

    val messageBuffer = messageSizeBuffer.slice().apply { limit(messageSize) }
    val messageRead = underlyingChannel.readAll(messageBuffer)
    check(messageRead) {
      name + decodeString(-1120386360 + -(-30436).toChar().code, -1120386360 - 20734, stringKey.toInt()) + messageSize
    }

    messageSizeBuffer.rewind()
    val messageBuffer1 = messageSizeBuffer.slice().apply { limit(messageSize) }

    logger.trace {
      name + decodeString(-1120386360 + -(-30437).toChar().code, -1120386360 + -(-22551).toChar().code,
                          stringKey.toInt()) + messageSize
    }

    val frame = FrameFactory.toFrame(messageBuffer1)
    return frame
  }

  private fun terminateReadThread() {
    val stringKey = 2279519572509L
    logger.info(name + decodeString(-1108065780 - 5213, -1108065780 - -5615, stringKey.toInt()))

    val currentReadThread = readThread.getAndSet(null)
    if (currentReadThread != null) {
      ThreadUtil.gracefullyJoinThread(currentReadThread)
    }
  }

  private object ReceiveSingleFrameStrings {
    private val encodedStrings: Array<String?>
    private val decodedStrings = arrayOfNulls<String>(3)

    init {
      val strings = arrayOfNulls<String>(3)
      var count = 0
      val source = ""
      val sourceLength = source.length
      var segmentLength = 28
      var position = -1
      while (true) {
        position++
        val chars = source.substring(position, position + segmentLength).toCharArray()
        var j = 0
        do {
          val salt = when (j % 7) { 0 -> 30; 1 -> 80; 2 -> 44; 3 -> 109; 4 -> 5; 5 -> 61; else -> 1 }
          chars[j] = (chars[j].code xor (20 xor salt)).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position >= sourceLength) break
        segmentLength = source[position].code
      }
      encodedStrings = strings
    }

    fun decodeString(resIndex: Int, decodeKey: Int, id: Int): String {
      val keyIndex: Int = (resIndex xor id xor 0xFFFFD106.toInt()) and 0xFFFF
      if (decodedStrings[keyIndex] == null) {
        val chars = encodedStrings[keyIndex]!!.toCharArray()
        val shift = when (chars[0].code and 0xff) {
          0 -> 163; 1 -> 81; 2 -> 172; 3 -> 194; 4 -> 242; 5 -> 193; 6 -> 26; 7 -> 28
          8 -> 12; 9 -> 24; 10 -> 101; 11 -> 166; 12 -> 225; 13 -> 237; 14 -> 8; 15 -> 196
          16 -> 145; 17 -> 1; 18 -> 249; 19 -> 90; 20 -> 85; 21 -> 254; 22 -> 119; 23 -> 173
          24 -> 107; 25 -> 156; 26 -> 130; 27 -> 168; 28 -> 161; 29 -> 38; 30 -> 253; 31 -> 50
          32 -> 67; 33 -> 135; 34 -> 167; 35 -> 110; 36 -> 2; 37 -> 147; 38 -> 169; 39 -> 37
          40 -> 171; 41 -> 250; 42 -> 204; 43 -> 23; 44 -> 4; 45 -> 18; 46 -> 180; 47 -> 20
          48 -> 66; 49 -> 162; 50 -> 200; 51 -> 79; 52 -> 105; 53 -> 154; 54 -> 186; 55 -> 185
          56 -> 195; 57 -> 219; 58 -> 251; 59 -> 51; 60 -> 95; 61 -> 198; 62 -> 189; 63 -> 183
          64 -> 75; 65 -> 209; 66 -> 222; 67 -> 201; 68 -> 109; 69 -> 77; 70 -> 29; 71 -> 179
          72 -> 22; 73 -> 223; 74 -> 6; 75 -> 129; 76 -> 9; 77 -> 126; 78 -> 118; 79 -> 132
          80 -> 152; 81 -> 33; 82 -> 112; 83 -> 40; 84 -> 187; 85 -> 230; 86 -> 117; 87 -> 61
          88 -> 42; 89 -> 177; 90 -> 238; 91 -> 155; 92 -> 159; 93 -> 141; 94 -> 244; 95 -> 31
          96 -> 252; 97 -> 192; 98 -> 113; 99 -> 215; 100 -> 47; 101 -> 21; 102 -> 224; 103 -> 41
          104 -> 97; 105 -> 120; 106 -> 220; 107 -> 231; 108 -> 10; 109 -> 246; 110 -> 14; 111 -> 87
          112 -> 182; 113 -> 91; 114 -> 78; 115 -> 73; 116 -> 197; 117 -> 98; 118 -> 143; 119 -> 245
          120 -> 214; 121 -> 213; 122 -> 35; 123 -> 226; 124 -> 125; 125 -> 17; 126 -> 178; 127 -> 241
          128 -> 236; 129 -> 43; 130 -> 83; 131 -> 139; 132 -> 94; 133 -> 248; 134 -> 184; 135 -> 49
          136 -> 36; 137 -> 174; 138 -> 106; 139 -> 88; 140 -> 227; 141 -> 136; 142 -> 115; 143 -> 71
          144 -> 240; 145 -> 138; 146 -> 165; 147 -> 48; 148 -> 16; 149 -> 164; 150 -> 216; 151 -> 127
          152 -> 150; 153 -> 232; 154 -> 68; 155 -> 82; 156 -> 0; 157 -> 86; 158 -> 63; 159 -> 25
          160 -> 239; 161 -> 108; 162 -> 19; 163 -> 60; 164 -> 59; 165 -> 158; 166 -> 235; 167 -> 202
          168 -> 96; 169 -> 243; 170 -> 146; 171 -> 233; 172 -> 229; 173 -> 134; 174 -> 76; 175 -> 206
          176 -> 57; 177 -> 149; 178 -> 151; 179 -> 217; 180 -> 160; 181 -> 93; 182 -> 100; 183 -> 92
          184 -> 64; 185 -> 121; 186 -> 53; 187 -> 210; 188 -> 212; 189 -> 190; 190 -> 199; 191 -> 55
          192 -> 27; 193 -> 102; 194 -> 104; 195 -> 99; 196 -> 191; 197 -> 65; 198 -> 45; 199 -> 70
          200 -> 208; 201 -> 140; 202 -> 153; 203 -> 144; 204 -> 7; 205 -> 148; 206 -> 58; 207 -> 234
          208 -> 124; 209 -> 44; 210 -> 207; 211 -> 221; 212 -> 56; 213 -> 137; 214 -> 84; 215 -> 52
          216 -> 32; 217 -> 39; 218 -> 5; 219 -> 228; 220 -> 34; 221 -> 89; 222 -> 111; 223 -> 123
          224 -> 116; 225 -> 133; 226 -> 54; 227 -> 255; 228 -> 30; 229 -> 218; 230 -> 131; 231 -> 188
          232 -> 128; 233 -> 103; 234 -> 142; 235 -> 3; 236 -> 46; 237 -> 74; 238 -> 175; 239 -> 157
          240 -> 247; 241 -> 170; 242 -> 62; 243 -> 72; 244 -> 80; 245 -> 176; 246 -> 69; 247 -> 211
          248 -> 122; 249 -> 205; 250 -> 181; 251 -> 203; 252 -> 13; 253 -> 11; 254 -> 15
          else -> 114
        }
        val mixed = decodeKey xor id
        var key1 = (mixed and 0xff) - shift
        if (key1 < 0) key1 += 256
        var key2 = ((mixed and 0xffff) ushr 8) - shift
        if (key2 < 0) key2 += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor key1).toChar()
            key1 = (((key1 ushr 3) or (key1 shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor key2).toChar()
            key2 = (((key2 ushr 3) or (key2 shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[keyIndex] = String(chars).intern()
      }
      return decodedStrings[keyIndex]!!
    }
  }
}
