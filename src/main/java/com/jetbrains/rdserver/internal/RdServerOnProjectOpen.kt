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
import com.jetbrains.rdserver.connection.ConnectionManager
import com.jetbrains.rdserver.connection.RemoteDevListeners
import com.jetbrains.rdserver.connection.SessionRegistry
import com.jetbrains.rdserver.ui.RdServerEdtInvocationManager
import kotlin.io.path.writeText
import kotlin.text.toIntOrNull
import java.net.InetAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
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
      val joinLinkOutputPathString: Path? =
        readSystemProperty(decodeString(1264170150 - 24046, 1264170150 - 28291, stringKey))?.let { Path.of(it).toAbsolutePath() }
      val joinLinkOutputPath = joinLinkOutputPathString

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
          SessionRegistry.getInstance(project).getManager() as ConnectionManager,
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

          Files.move(joinLinkOutputPath, movedFilePath)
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
      val count = unpackBlob("", 43, 36, strings, 0)
      unpackBlob("", 28, 65, strings, count)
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
