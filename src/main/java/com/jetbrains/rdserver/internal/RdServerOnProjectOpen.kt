package com.jetbrains.rdserver.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.RdCoroutineHost
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.intellij.util.ui.EdtInvocationManager
import com.jetbrains.rd.platform.codeWithMe.users.CodeWithMeSystemSettings
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import com.jetbrains.rdserver.lobby.LobbyClient
import com.jetbrains.rdserver.connection.RemoteDevListeners
import com.jetbrains.rdserver.connection.SessionRegistry
import com.jetbrains.rdserver.ui.RdServerEdtInvocationManager
import kotlin.io.path.writeText
import kotlin.text.toIntOrNull
import java.net.InetAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

public class RdServerOnProjectOpen : ProjectActivity {
  override suspend fun execute(project: Project) {
    val stringKey = 18814987598326L.toInt()
    if (initiatedListening.getAndSet(true)) return

    try {
      Statics.of(ILoggerFactory::class).push(IdeaRdLoggerFactor)

      RdCoroutineHost.initAsync()
      EdtInvocationManager.setEdtInvocationManager(RdServerEdtInvocationManager())

      // disables balloons appearing in different inplace rename refactorings if running in headless mode
      InplaceRefactoring.setShowBalloonInHeadlessMode(true)

      val portNumberToListen: Int? =
        readSystemProperty(decodeString(1264170150 - 24044, 1264170150 - 34569, stringKey))?.toIntOrNull()
      val ifaceToListen: String? = readSystemProperty(decodeString(1264170150 - 24043, 1264170150 - 28367, stringKey))
      val joinLinkOutputPath: Path? =
        readSystemProperty(decodeString(1264170150 - 24046, 1264170150 - 28291, stringKey))?.let { Path.of(it).toAbsolutePath() }

      // listening on a port and writing a join-link file are mutually exclusive
      check(portNumberToListen == null || joinLinkOutputPath == null) {
        decodeString(1264170150 - 24045, 1264170150 - 33156, stringKey)
      }

      if (portNumberToListen != null) {
        logger.info(
          decodeString(1264170150 - 24040, -1264170150 - -29366, stringKey) + portNumberToListen +
            decodeString(1264170150 - 24039, -1264170150 - -36008, stringKey) + ifaceToListen
        )
        val ifaceAddress = ifaceToListen?.let { InetAddress.getByName(it) }
        RemoteDevListeners.getInstance().startServer(
          project.lifetime,
          SessionRegistry.getInstance(project).getManager(),
          ifaceAddress,
          portNumberToListen,
          true,
          true,
        )
      }

      if (joinLinkOutputPath != null) {
        logger.info(decodeString(1264170150 - 24042, -1264170150 - -27395, stringKey) + joinLinkOutputPath)

        // an existing file is moved aside and deleted before the join link is written
        if (Files.exists(joinLinkOutputPath)) {
          logger.info(joinLinkOutputPath.toString() + decodeString(1264170150 - 24041, -1264170150 - -15547, stringKey))
          val tempFilePath = Files.createTempFile(
            joinLinkOutputPath.parent,
            "",
            decodeString(1264170150 - 24052, 1264170150 - 20149, stringKey),
          )
          val movedFilePath = tempFilePath.toAbsolutePath()

          Files.move(joinLinkOutputPath, movedFilePath, StandardCopyOption.REPLACE_EXISTING)
          logger.info(
            decodeString(1264170150 - 24053, 1264170150 - 15308, stringKey) + joinLinkOutputPath +
              decodeString(1264170150 - 24048, 1264170150 - 24008, stringKey) + movedFilePath
          )

          Files.delete(movedFilePath)
          logger.info(decodeString(1264170150 - 24047, -1264170150 - -43268, stringKey) + movedFilePath)
        }

        val lobbyUrl = CodeWithMeSystemSettings.getLobbyUrl()

        if (lobbyUrl.isEditable) {
          if (lobbyUrl.serverURL == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
            logger.error(decodeString(1264170150 - 24050, 1264170150 - 14872, stringKey))
            CodeWithMeSystemSettings.setLobbyUrlToPropertiesComponent(
              URI(decodeString(1264170150 - 24049, 1264170150 - 27795, stringKey))
            )
          }
        }

        val serverUrl = lobbyUrl.serverURL
        logger.info(decodeString(1264170150 - 24060, 1264170150 - 23031, stringKey) + serverUrl)

        val lobbyClient = LobbyClient.get(project)
        val joinLink = lobbyClient.requestJoinLink().toCompletableFuture().get(1, TimeUnit.MINUTES)

        logger.info(
          decodeString(1264170150 - 24059, -1264170150 - -42527, stringKey) + joinLink +
            decodeString(1264170150 - 24062, -1264170150 - -19614, stringKey) + joinLinkOutputPath
        )

        joinLinkOutputPath.writeText(joinLink.toString())

        logger.info(
          decodeString(1264170150 - 24056, 1264170150 - 45735, stringKey) + joinLink +
            decodeString(1264170150 - 24055, -1264170150 - -17729, stringKey) + joinLinkOutputPath
        )
      }
    } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
      Logger.getInstance(javaClass).error(decodeString(1264170150 - 24058, -1264170150 - -25492, stringKey) + e.message, e)
    }
  }

  @Suppress("GrazieInspection")
  public companion object {
    private val encodedStrings: Array<String?> = unpackStrings()

    private val decodedStrings: Array<String?> = arrayOfNulls(27)

    @JvmField
    public val listenOnProjectOpenPortProperty: String =
      decodeString(817404946, 817401820, 66721499525958L.toInt())

    @JvmField
    public val listenOnInterfaceProperty: String =
      decodeString(817404947, -817409529, 66721499525958L.toInt())

    private val createSessionJoinLinkFileOnProjectOpenProperty: String =
      decodeString(817404944, -817419762, 66721499525958L.toInt())

    private val logger: Logger = logger<RdServerOnProjectOpen>()

    private val initiatedListening: AtomicBoolean = AtomicBoolean(false)

    private fun readSystemProperty(property: String): String? = System.getProperty(property)

    // the string table is stored as two packed blobs of length-prefixed segments, each masked with its own seed
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(27)
      val count = unpackBlob("\u00aeNU\u008a\u008e\u00dc\u00a4\u0018\u00a0\u00e8z=\u00edT\u009ff\u00a71\u00a5\u00ecX\u00b0\u001a\u00cd\u009f\u00b6X\u00a7R\u00a6\u0094&\u00ee\u00ad\u00dcZ\u0092c\u00e6n=Y\u00fe%|\u00ce\u000f\u009a\u00c5\u00de\u00cdX\u008d\u00e0\u00df<Yt\u0009bu\u00b1\u00ff\u00fc\u0013\u00b2s\u008d\u00b2\u00be\u00fd\u00a6\u00ff\u009a\u00001\u0013\u00a4\u0083\u00f2\u00db:\u00067@\u00a5,9\u00f0\u00a4*\u007f+\u00cf\u00c7\u000a\u00da\u00ad\u000fH\u00b0\u00c3\u00f5NW\u007f\u00f3\\\u00fa\u009b\u00baJ\u00c8\u009f\u00a8\u0016e\u0007\u00c3\u0003\u0016P\u00c0S\u00d8\u000b\u00d1k\u0006\u00b6\u00adL`\u0085\u00ec\u0096\u00f0\u00e4r\u000f8\u0018^\u00c0\u0099\u009f\u0085\u00056\u00a0\u00af\u00fb \u00be\u00dc\u00b7U\u0092!Ji\u00b8D\u00b5\u00a2\u00ab\u0099I\u00c3a\u00f7z\u000fK\u00fb<\u00aeA_\u00e6\u00a7\u0012\u00d0\u00ac\u0097\u00c4\u0017j&\u007f \u00f1\u0008e;\u001e\u00cc\u001b\u00e4\u00e3/PGr\u00c0\u00c2\u0018L\u00ec\u00c8^\u00e8\u00f6\u00aeM\u00e5\u00db]\u008d\u00a6\u00e1t\u0094\u00e3\u00a3\u000b\u00c0\u00ff\u00b9kj\u00c8^\u00eb\u0081\u00be\u00bb\u001dh\u00b2\u008c\u001en!<\u0004+\u00e8\u00b0\u00cb\u00ce\u00ed\u00b7\u00bd\\\u001d\u00ae\u00d8\u0099\u00fc\u0080\u00eb \u000f\u00fe\u0016\u00aa\u001fN\u00c2j\u00c3R\u0008[\u009a \u008b\u00fcJ\u00b6\u00c5\u0017\u00ed4\u00ddV \u009d}\u0013\u00c7\$3\u00cdAE\u0087\u00a3\u0004(\u00bfi\u00b5", 43, 36, strings, 0)
      unpackBlob("f%fA\u0016D?f%fA\u0016D?f%fA\u0016D?f%fA\u0016D?\u0001f\u0006y\u00b3\u009f\u00fc}\u0092\u0004\u00cb[\u0010\u00dc\u0008\u00a3|\u00f6N\u0019\u0081\u00c8\u00bf(n\u0001E\u00e5%y~\u0088\u0013x\u008c\u00bd\"\u00cc!\u00a5\u00b5\u00e1H\u008f\u0018\u00ff\u001ec\u00d7\u00db\u00d6\u00c8\u00ee\u00b45@\u00a1\u00b4lv\u00e4o\u0013\u00ef%\u00f9\u00da\u000c\u00bcZ7\u000c\u00d2b\u00ddJ\u000eh\u000a\u008a\u00e6_f\u00b1\u00c5\u00adra\u008b\u00f0\u00ad\u00a9k\u00dbh\u000cC\u00e4\u0001\u0097\u00c2\u00da\u0012[\u00c1\u00ee\u00b5\u00d8\\K\u00acL\u0008\u00bd\u0099\u00ba/G\u001c\u00e8\u000b\u0013?\u00f2\u00be\u009f\u00e3\u00a8(\u00af\u00a6U\u00f2\u00b6V\u00c7c\u00ff\u00c1\u00bd\u00e9\u000d\u0009\u00e6\u00dd\u00e7\u0019P{\u00f8\u0006\u00beR\u00cet\u0001f\u000aV!\u0082\u00a5f\u009f\u00f4\u001a\u00fb\u00e2\u000cue\u00da1A\u00f2\u00c2\u00ac\u00fb`Y\u0084!z\u00df\u008a\u00b7\"\u0097\u00d8\u0008\u001a\u00f9\u00df=cZ3\u001d\u00d1\u0084\u00ca\u00a7z\u0083S\u00b5CY\u00a3\u00cbF\u00d4\u00fa\u0004\u008e\u0001f+\u00d5x\u00f3\u0085\u0093\u00f4\u00ce\u00d4\$\u00b8#\u00fe\u000f\u00e5\u000a\u0099\u00dc\u0007\u0003\u00e3E\u0098p\u0001\u001b\u00e6\u0001d\u00b0\u0017\u0001\u00d9\u0095\u009bzU\u008fK\u008c\u00a2\u00b9\u0009\u00a7%#L-\u0003H\$\u00b5\u00ceK\u00fb\u00ce\u0096\u00b2\u00e8\u00bd8*3\u00dde\u009eH\u000b\u001bt\u00a5\u00ec\u000c\u0014\u0006\u00b4kL&\u00a1kV:wW\u00a7`\u0019H\u009fC\u000eJf\u00a0\u00a7.\u001f\u00e0~(W\u0006\u00c0?8\u0098\u00d7i\u00b7\u00f4\u00dan\u000d\u00d2\u00d9v\u0082\u00c2\u00f6ry\u00b7\u00e4f\u0095d\u00b1O\u00c3\u00fb\u00dc,\u0087@\u00d9\u00e7\u009f\u0003V:", 28, 65, strings, count)
      return strings
    }

    private fun unpackBlob(blob: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
      var index = start
      var length = firstLength
      var position = -1
      while (true) {
        position++
        val chars = blob.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          val mask = when (i % 7) {
            0 -> 10
            1 -> 73
            2 -> 10
            3 -> 45
            4 -> 122
            5 -> 40
            else -> 83
          }
          chars[i] = (chars[i].code xor (seed xor mask)).toChar()
        }
        target[index++] = String(chars).intern()
        position += length
        if (position >= blob.length) break
        length = blob[position].code
      }
      return index
    }

    private fun decodeString(id: Int, salt: Int, key: Int): String {
      val slot = (id xor key xor 0xffffaf4c.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = when (chars[0].code and 0xff) {
          0 -> 33
          1 -> 127
          2 -> 197
          3 -> 255
          4 -> 120
          5 -> 69
          6 -> 223
          7 -> 187
          8 -> 247
          9 -> 57
          10 -> 222
          11 -> 236
          12 -> 34
          13 -> 196
          14 -> 10
          15 -> 244
          16 -> 253
          17 -> 73
          18 -> 98
          19 -> 243
          20 -> 130
          21 -> 214
          22 -> 42
          23 -> 122
          24 -> 106
          25 -> 193
          26 -> 147
          27 -> 150
          28 -> 210
          29 -> 178
          30 -> 221
          31 -> 72
          32 -> 142
          33 -> 229
          34 -> 129
          35 -> 249
          36 -> 26
          37 -> 23
          38 -> 60
          39 -> 203
          40 -> 138
          41 -> 176
          42 -> 228
          43 -> 230
          44 -> 21
          45 -> 144
          46 -> 78
          47 -> 238
          48 -> 216
          49 -> 161
          50 -> 173
          51 -> 80
          52 -> 183
          53 -> 66
          54 -> 110
          55 -> 87
          56 -> 213
          57 -> 92
          58 -> 181
          59 -> 164
          60 -> 233
          61 -> 15
          62 -> 79
          63 -> 40
          64 -> 251
          65 -> 6
          66 -> 160
          67 -> 182
          68 -> 64
          69 -> 61
          70 -> 159
          71 -> 204
          72 -> 25
          73 -> 188
          74 -> 44
          75 -> 48
          76 -> 29
          77 -> 96
          78 -> 3
          79 -> 162
          80 -> 254
          81 -> 190
          82 -> 240
          83 -> 22
          84 -> 20
          85 -> 86
          86 -> 90
          87 -> 171
          88 -> 200
          89 -> 192
          90 -> 100
          91 -> 53
          92 -> 125
          93 -> 114
          94 -> 145
          95 -> 16
          96 -> 163
          97 -> 2
          98 -> 205
          99 -> 248
          100 -> 207
          101 -> 241
          102 -> 51
          103 -> 52
          104 -> 54
          105 -> 5
          106 -> 198
          107 -> 27
          108 -> 82
          109 -> 194
          110 -> 36
          111 -> 174
          112 -> 224
          113 -> 184
          114 -> 103
          115 -> 18
          116 -> 105
          117 -> 83
          118 -> 195
          119 -> 65
          120 -> 169
          121 -> 217
          122 -> 225
          123 -> 180
          124 -> 74
          125 -> 177
          126 -> 209
          127 -> 250
          128 -> 136
          129 -> 234
          130 -> 63
          131 -> 152
          132 -> 75
          133 -> 146
          134 -> 58
          135 -> 143
          136 -> 227
          137 -> 13
          138 -> 189
          139 -> 1
          140 -> 168
          141 -> 49
          142 -> 191
          143 -> 41
          144 -> 158
          145 -> 128
          146 -> 134
          147 -> 102
          148 -> 19
          149 -> 84
          150 -> 7
          151 -> 30
          152 -> 109
          153 -> 12
          154 -> 67
          155 -> 8
          156 -> 199
          157 -> 59
          158 -> 157
          159 -> 31
          160 -> 81
          161 -> 131
          162 -> 35
          163 -> 153
          164 -> 88
          165 -> 165
          166 -> 232
          167 -> 116
          168 -> 43
          169 -> 76
          170 -> 126
          171 -> 37
          172 -> 186
          173 -> 99
          174 -> 101
          175 -> 107
          176 -> 17
          177 -> 212
          178 -> 11
          179 -> 156
          180 -> 62
          181 -> 141
          182 -> 235
          183 -> 208
          184 -> 121
          185 -> 95
          186 -> 151
          187 -> 133
          188 -> 89
          189 -> 94
          190 -> 135
          191 -> 113
          192 -> 93
          193 -> 108
          194 -> 123
          195 -> 201
          196 -> 220
          197 -> 104
          198 -> 167
          199 -> 219
          200 -> 202
          201 -> 24
          202 -> 77
          203 -> 71
          204 -> 119
          205 -> 148
          206 -> 70
          207 -> 118
          208 -> 175
          209 -> 132
          210 -> 137
          211 -> 91
          212 -> 245
          213 -> 246
          214 -> 0
          215 -> 97
          216 -> 226
          217 -> 140
          218 -> 218
          219 -> 50
          220 -> 170
          221 -> 154
          222 -> 56
          223 -> 124
          224 -> 14
          225 -> 172
          226 -> 46
          227 -> 45
          228 -> 115
          229 -> 55
          230 -> 112
          231 -> 215
          232 -> 252
          233 -> 237
          234 -> 242
          235 -> 111
          236 -> 185
          237 -> 28
          238 -> 38
          239 -> 166
          240 -> 32
          241 -> 39
          242 -> 117
          243 -> 206
          244 -> 211
          245 -> 139
          246 -> 149
          247 -> 239
          248 -> 85
          249 -> 9
          250 -> 179
          251 -> 231
          252 -> 47
          253 -> 68
          254 -> 155
          else -> 4
        }
        val mixed = salt xor key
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
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
