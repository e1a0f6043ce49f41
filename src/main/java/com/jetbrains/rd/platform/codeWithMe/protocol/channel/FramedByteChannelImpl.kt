package com.jetbrains.rd.platform.codeWithMe.protocol.channel

import com.intellij.openapi.diagnostic.logger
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
      var source = "\u0014A>yH~B\u0014"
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
        source = "}(W\u0010!\u0017+}(W\u0010!\u0017+}(W\u0010!\u0017+}(W\u0010!\u0017+}(W\u0010!\u0017+}(W\u0010!\u0017+}(W\u0010!\u0017+}(W\u0010!\u0001}\u000e\u0009\u008c\u00be]\u00bc\u0092\u009a\u00c5\u00dc\u00c3%\u00fd\u00f6\u00d2\u0001}\u0017[\u00dfZ1\u00a5q\u00b5\u001a\u00f0\u00de\u00d5Sv\u00c59\u00db\u0015D8X\u00e7=,\u0006\u00c4\u00be\u00b5\u0010\u00c6\u0016%\u00fd\u00f4\u0083I8\u0097F*\u00e4\u00bdV\u0090)\u00ddR\u00ec\u00ddy\u001dz\u00eb\u000es\u00e0\u00db\u00bfF'\u00bbRL\u0000h\u0014\u00cb\u00e6\u0001\u0001}\u001b\u00efJ\u00db;i\u00d2J\u00ed\u00db\u00a9\u0095=\u00f8\u0082\u0094\u00c4\$\u00b2_\u000aM\u0000\u009c8>\u00db\u00ce\u0001}\u0001}\u0001}\u0010\u0015\u00ff\u0082:\u009b\u00e3\u00e8\u00e3\u0099S\u0002ObC\u008d\u008e\u001ac\u000fV\u00e7O\u00fb\u00cb-4\u00ed8}rd7B\u00b5\u0013:\u0016\u0009\u0099\u00a8U\u00ad\u00c9\u000d\u00de\u0018\u00ce\u00c9\u00fe\u00d7\u0013:\u0005\u00a2i\u00f0\u00a0\u0015!x\u00bb\u00c3\u001cA\u008e\u00bf^\u008cu\u0014\u00fc\u00ec\u001b\u0019N\u0013\u00a2e:\u001f<Q\u00b6\u00ce8)\u001c~\u00ce\u00bf\u0019\u0019\u00d3%:\u0005Ku\u0015\u00b7xL\u00fe1g5\u000d\u00a9\u008f\u00a9\u001f;IE\u0006\u0099\u00e5\u0011\u001a\u00de&\u00fcz\u0013<B+bD\u00f9#B\u00ee0]\u0017\\v\u00f5\u00d1\u00e8\u00f1\u00c7\u00e6\u00d8`\u0018\u009e/*:?\u0015\u00e8\\\u0097\u00ab\u0013\u00be\u00c6>Py\u00d6\u00d4&*\u0095q\u00fc\u00fc0\u000ai{+\u00eab\u007f\u001e\u00a2\u008b\u00ea\u00b1(\u00fd|q\u00dcu\u0017\u00da\u00ed\u001b\u001c`U\u0098\u0095\u0001\u00f1\u0002^8\u000b]\u00adk\u009a\u008e\u00c5\u00b1\u00a6N\u0088\u00d6\u0091\u0006,\u00f0\u0001}*\u00f5z\u008b5\u0013\u001a`\u00bdU\u008c\u00ed\"a\u009e\u0096{\$\u00b3\u001cVSJ\u00ee\u008a\u00fan\u00b8b\u00ab\u000cd\u0097e\u00bc\u00cc~k\u00fa\$\$\u009d\u00f6\u0018;\u008eV\u00ac!\u00f7\u0087e\u0014D\u00bb\u008aYl@2Pp\u00f3\u00de\u009e\u00ed\u0019\$\u000e\\\u00ea\u00baW\u00ae\u000b(^k\u0001\u00bd\u0004\u000b\u0012\"\u00ddl\u009ct\u00a2A4\u00f5\u00aa\u0086\u0084\u000cH\u00fc\u000a?7|\u00a3\u0014\u00f5\u0093mVm\u00d3\u0003t\u009e:\u00eeV\u00b3\u00e3\u0001}%\u00e7\u00b8\u00c9m[\u0011i\u00dct\u00a0\u00c9\u00a7\u00e5.\u0006m5qV\u00091L\u00cbROB>4\u0018z1p\u00bc\u00dew\u00ed>\u0016b\u00ebj\u000f_T\u008c&\u0015\u00eb\u0093XP\u00ad\u00c1\u0095\u0080\u00f5\u001eDe\u008a\u0001}\u0018\u00d2\u0090k#\u008a\u00acx\u00a7\u001d\u00a0\u00aatK\u00f0?\u0086: \u0098\u00d5\u001c\u00ad\u001bh\u0001}\u00179\u0084\u0016t,~\u009e\u0094\u009e\u00e2\u0013\u00b2\u0092P\u0012\u00ab\\\u00b8\u00b4\u0002(\u000e^Gcd]hE\u00fd\u00b5\u00e9;\u00f1r\u00c8\u009c\u001d\u00a5\u000c*\u00d7\u00b5\u009c\u00d4\u000f\u001e\u00de\u00e2\u00e9nu\u0000\u00d3 \u00b1\u00cd\u00092w\u00de3b\u00a3\u00f2p\u00a4\u009d!\u007f\u00c5\u00c7uP\u00ad\u00e0\u008d\u001a\u00a4\u00fc\u00a0\u00d9\u008d\u00fb\u00a8\u00d1H\u0087\u0080\u00ee\u0086\u00bd\u008b\u00ff\u0081!\u0010\u00a53P\u0088\u00fa\u0012\u0003\u0009\u00e2\u001e\u0008\u0009\u00e2D\u00cb\u001f.ED\u00e5\u00d3\u0017\u0001\\\u00a5\u00d9\u00da\u00a5\u00db\u00d2\u00c39\u0009\u0090\u00df\u00a21\u001c\u00d6\u00c7\u00dd\u00c9)m\u00cb\u009c\u009d}C\u00b43\u00db\u0016\u00bb,\u0087\u0083\u00b0\u00d1\u0012\u00ed1\u00e6)p\u00a92\u0007\u001e\u00e3\u00ad\u00f4<\u001e\u0013\u00a1>\u0008\u0091\u0099\u00ef\u008a8\u00ef\u001b\u009e\u0001\u00e2\u00c4\u00b2hMV\u00e4\u00ba\\\u00b9{1/\u0087\u00e1'O\u00bf\u00e6[PW8\u00b2\u0004\u001d\u0016\u00e8\u00f8\u001b\u009adq\u00dec\u0093\u00d2\u00b2/\u009d\u009c}\u00c0\u00f4\u0094\u00ea\u009d\u001d\u0012\u00ad\u0097\u0096\u00fd\u00b2\u00d1\u001eJKso\u00eb\u00ea_\u000f\u00a6\u00a9j\u00f58u~`\u009cW\u001f\u009e\u00eb\u0085~m\u00e8&\u00ef\u0002\u00b7(\u001f\u00fc3\u00ae\u0082;\u00a0|O\u00c2\u0099\u0098\u00dd\u00e3\u00b3 L\u00d6\u008f\u00d3\u0001;k\u0008\u000f\u00e3\u001f\u00f6\u00f1\u00e3C\u008f\u00061?\u00175\u000dR&\u000a\u00e4{\u009b\u00f7Wk\u00e0\u0015\u0006\u00a1j\$\u00969\u0005(\u0080Q\u0018\u0087\u00b6\u00ff\u00ec\u0006\u000f\u001c;9\u00cf\u00cb(\u00b2\u0098\u008c\u00a9#\u008d\u000f\u001a\u00bf~\u0096\u00a1\u001d\u009079\u00c0\u0001\u0008\u00f3>u=\u00bfP\u00c6\u00ee6-\u00dd\u00fe\u00f6\u00af\u001e\u001b3e&\u000d\u00dd}p\u0096\u00dck{\u00ca\u00da\u0084!\u00df\u009bvG\u00c1@\u00d6\u00acN\u00ae\u00f3\u00f7\u00fb\u00f9]m\u00e6\u00e5b|9D^F\u0098\u0093\u009f\u000a\u00b5\u00976\u0094~\u00f1\u0007\u00feS\u009b\u00b2&\u00eec"
        sourceLength = source.length
        segmentLength = 54
        position = -1
        key = 114
        secondPart = true
      }
      encodedStrings = strings

      terminationMessage = unmask("\u000bg_y\u0010z?FN\u0016v\u0006.\"NY[v\u001bo\"NO", 114) { when (it) { 0 -> 89; 1 -> 89; 2 -> 68; 3 -> 109; 4 -> 7; 5 -> 124; else -> 36 } }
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
          logger.info(name + decodeString(496493160 - (-27451).toChar().code, 496493160 - (-10175).toChar().code,
                                          readerKey.toInt()) + channelHash +
                      decodeString(496493160 - (-27452).toChar().code, -496493160 - -(-11964).toChar().code,
                                   readerKey.toInt()) + channelHash)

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

    val readBuffer = threadLocalReadBuffer.get()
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

    val messageStorage = if (messageSize <= REUSED_BUFFER_SIZE) {
      readBuffer.rewind()
      readBuffer
    }
    else {
      ByteBuffer.allocate(messageSize)
    }

    val messageBuffer = messageStorage.slice().apply { limit(messageSize) }
    val messageRead = underlyingChannel.readAll(messageBuffer)
    check(messageRead) {
      name + decodeString(-1120386360 + -(-30436).toChar().code, -1120386360 - 20734, stringKey.toInt()) + messageSize
    }

    messageStorage.rewind()
    val frameBuffer = messageStorage.slice().apply { limit(messageSize) }

    logger.trace {
      name + decodeString(-1120386360 + -(-30437).toChar().code, -1120386360 + -(-22551).toChar().code,
                          stringKey.toInt()) + messageSize
    }

    return FrameFactory.getFrame(frameBuffer)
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
      val source = "|Z\u0011\u009b\u0015\u00f0|\u00ad\"\u0016E\u0095\u00f3(<m\u00a8\u0097R\u00dc\u0087]\u0008\u009a\u0090\u00d7\u00f3\u00b4%e\u008e\u00ae\u008c\u00a5(\u00ae\u00fc\u0010e\u0019\u00be\u001b\u00ad?pQ\u0011\u00fd\u008b\u00de\u0095l\u00e3\u009c\u00ca\u00c2\u000a\u0009\u00e29\u0083\u00f7\u0015l\u0009\u00ee\u0001'"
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

private val logger = logger<FramedByteChannelImpl>()
