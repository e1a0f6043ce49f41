package com.jetbrains.rd.platform.util

import com.intellij.diagnostic.LoadingState
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.net.HttpConfigurable
import com.intellij.util.net.ssl.CertificateManager
import com.intellij.util.proxy.CommonProxy
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.Collections
import javax.net.ssl.SSLContext
import kotlin.text.encodeToByteArray

object NetworkUtils {

    fun getSelfExternalAddresses(): List<InetAddress> {
        return try {
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .flatMap { Collections.list(it.inetAddresses) }
                .filterNot { it.isLoopbackAddress || it.isLinkLocalAddress }
                .map { it.stripIPv6ZoneId() }
                .distinctBy { it.hostAddress }
                .sortedBy { it.hostAddress }
        }
        catch (t : Throwable) {
            LOG.error(decryptString(510386580 - 5342, 510386580 - 8035, 90916378111427L.toInt()), t)
            emptyList()
        }
    }

    private fun InetAddress.stripIPv6ZoneId(): InetAddress {
        if (this !is Inet6Address) return this

        val hostAddress = this.hostAddress
        if ('%' !in hostAddress) return this
        LOG.info(decryptString(-2110620210 - 24937, 2110620210 + 26060, 100555958664455L.toInt()) + this +
            decryptString(-2110620210 - 24938, 2110620210 + 27898, 100555958664455L.toInt()) + scopeId + ")")
        // Rebuild the address from its raw bytes, without the scope id
        return Inet6Address.getByAddress(this.address)
    }

    // A usable MAC address has six bytes that are not all zero
    private fun isGoodAddress(address: ByteArray?): Boolean {
        if (address == null || address.size != 6) return false
        return !address.all { it.toInt() == 0 }
    }

    fun getMacAddress() : ByteArray? {
        return NetworkInterface.getNetworkInterfaces()
            ?.asIterator()?.asSequence()
            ?.filterNot { it.isLoopback }
            ?.map { it.hardwareAddress }
            ?.firstOrNull { isGoodAddress(it) }
    }

    fun createHttpClientWithGoodDefaults(
        useProxyAuthenticator: Boolean = false,
        customizer: HttpClient.Builder.() -> Unit = {}
    ): HttpClient {
        val httpClientBuilder = HttpClient.newBuilder()

        val sslContext =
            if (ApplicationManager.getApplication() != null && LoadingState.COMPONENTS_REGISTERED.isOccurred) {
                // Use IDE managed certificates if running in the scope of IDE
                CertificateManager.getInstance().sslContext
            } else {
                // Otherwise use a default-initialized SSL context
                SSLContext.getInstance(decryptString(922470660 - 55264, 922339590 + 62108, 136555112616019L.toInt())).apply {
                    init(null, null, null)
                }
            }
        httpClientBuilder.sslContext(sslContext)

        val proxy = CommonProxy.getInstance()
        httpClientBuilder.proxy(proxy)
        if (useProxyAuthenticator) {
            httpClientBuilder.authenticator(proxy.authenticator)
        }
        customizer(httpClientBuilder)
        return httpClientBuilder.build()
    }

    fun createWebSocketBuilderWithRequiredHeaders(headers: Map<String, String> = emptyMap()): WebSocket.Builder {
        val explicitProxyAuthenticationHeader =
            headers.containsKey(decryptString(-1980205560 - 37512, 1980205560 + 34920, 74116270375675L.toInt()))

        return with(createHttpClientWithGoodDefaults(useProxyAuthenticator = !explicitProxyAuthenticationHeader)) {
            newWebSocketBuilder().also { webSocketBuilder ->
                for (entry in headers) {
                    webSocketBuilder.header(entry.key, entry.value)
                }

                val httpConfig = HttpConfigurable.getInstance()
                if (explicitProxyAuthenticationHeader) {
                    if (httpConfig.USE_HTTP_PROXY && httpConfig.PROXY_AUTHENTICATION) {
                        val proxyLogin = httpConfig.proxyLogin
                        val plainProxyPassword = httpConfig.plainProxyPassword
                        if (proxyLogin != null && plainProxyPassword != null) {
                            webSocketBuilder.header(
                                decryptString(-1980205560 - 37507, 1980205560 + 34256, 74116270375675L.toInt()),
                                decryptString(-1980205560 - 37508, 1980205560 + 36498, 74116270375675L.toInt()) + String(
                                    getBase64Representation(proxyLogin + ":" + plainProxyPassword),
                                    StandardCharsets.ISO_8859_1
                                ))
                        }
                    }
                }
            }
        }
    }

    private fun getBase64Representation(input: String): ByteArray {
        return Base64.getEncoder().encode(input.encodeToByteArray())
    }

    // Unmasks one blob of length-prefixed segments into the string table, returns the next free slot
    private fun unpackBlob(blob: String, firstLength: Int, seed: Int, strings: Array<String?>, start: Int): Int {
        var count = start
        var length = firstLength
        var position = 0
        while (true) {
            val chars = blob.substring(position, position + length).toCharArray()
            for (j in chars.indices) {
                val mask = when (j % 7) {
                    0 -> 12
                    1 -> 29
                    2 -> 52
                    3 -> 120
                    4 -> 81
                    5 -> 4
                    else -> 20
                }
                chars[j] = (chars[j].code xor (seed xor mask)).toChar()
            }
            strings[count++] = String(chars).intern()
            position += length
            if (position >= blob.length) break
            length = blob[position].code
            position++
        }
        return count
    }

    private fun unpackStrings(): Array<String?> {
        val strings = arrayOfNulls<String>(22)
        val count = unpackBlob("L]t8\u0011DTL]t8\u0011DTL]t8\u0011DTL", 22, 109, strings, 0)
        unpackBlob("ZKb.\u0007RBZKb.\u0007RBZKb.\u0007RBZKb.\u0007RBZKb.\u0007RBZKb.\u0007RBZKb.\u0007RBZ\u0001Z\u0001Z\u0001Z!\u00d1\u001a|\u00adm/n\u00e1\u000dG\u0080f\u009d\u00d6\u0016\u00c5\"\u00a09\u009e\u00e6\u00a2K\u009a\u00ec\u00a0D\u00b6\u00bf\u0000\u009f\u00e7L\u0001Z\u0003\u001f\u009c\u00cf\u0001Z\u0001Z\u0001Z\u0013/)q\u00ae\u0016\u0090\u00ffwi\u00fcwK\u001a\u0005\u00fejZ\u0017\u00a2\u0001Z\u0001Z\u0013\u00d8\u008d\u008f:\u00c9\u0002\u0004%\u0016\u00b6\u0098\u0002\u00e7,AO\u00ad\u00b3\\\u0006^\u00d3\u0013\u0091\u00dfI\u0001Z\u0001Z\u00177\u00e6\u000c\u0080\u000e;\u00fc\u00ef7\u00df\u00d8s_\u00a3\u00f0_\u00ff@\u00b2A\u00b9\u00e1\u001e\u000c\u008d\u00cfGxYo\u00e6+\u00f7\u0084O\u009b\u0001Z\u0001Z", 50, 123, strings, count)
        return strings
    }

    private val packedStrings: Array<String?> = unpackStrings()

    private val stringCache: Array<String?> = arrayOfNulls(22)

    // Decodes an entry of the packed string table on first use and caches it
    private fun decryptString(id: Int, seed: Int, key: Int): String {
        val index = (id xor key xor 0x2170) and 0xffff
        if (stringCache[index] == null) {
            val chars = packedStrings[index]!!.toCharArray()
            val offset = when (chars[0].code and 0xff) {
                0 -> 34
                1 -> 78
                2 -> 48
                3 -> 92
                4 -> 125
                5 -> 242
                6 -> 51
                7 -> 172
                8 -> 228
                9 -> 167
                10 -> 84
                11 -> 23
                12 -> 220
                13 -> 19
                14 -> 122
                15 -> 132
                16 -> 179
                17 -> 201
                18 -> 53
                19 -> 66
                20 -> 226
                21 -> 224
                22 -> 64
                23 -> 233
                24 -> 39
                25 -> 21
                26 -> 4
                27 -> 96
                28 -> 56
                29 -> 255
                30 -> 74
                31 -> 178
                32 -> 253
                33 -> 35
                34 -> 150
                35 -> 146
                36 -> 164
                37 -> 68
                38 -> 219
                39 -> 55
                40 -> 199
                41 -> 6
                42 -> 76
                43 -> 41
                44 -> 222
                45 -> 173
                46 -> 12
                47 -> 101
                48 -> 239
                49 -> 100
                50 -> 70
                51 -> 187
                52 -> 61
                53 -> 136
                54 -> 79
                55 -> 46
                56 -> 65
                57 -> 251
                58 -> 10
                59 -> 62
                60 -> 160
                61 -> 43
                62 -> 186
                63 -> 170
                64 -> 230
                65 -> 88
                66 -> 254
                67 -> 232
                68 -> 36
                69 -> 149
                70 -> 129
                71 -> 94
                72 -> 236
                73 -> 154
                74 -> 16
                75 -> 109
                76 -> 208
                77 -> 162
                78 -> 169
                79 -> 99
                80 -> 171
                81 -> 195
                82 -> 106
                83 -> 28
                84 -> 128
                85 -> 110
                86 -> 86
                87 -> 69
                88 -> 147
                89 -> 159
                90 -> 138
                91 -> 14
                92 -> 47
                93 -> 213
                94 -> 115
                95 -> 207
                96 -> 198
                97 -> 72
                98 -> 158
                99 -> 156
                100 -> 59
                101 -> 20
                102 -> 24
                103 -> 114
                104 -> 181
                105 -> 82
                106 -> 83
                107 -> 155
                108 -> 185
                109 -> 27
                110 -> 1
                111 -> 190
                112 -> 54
                113 -> 97
                114 -> 174
                115 -> 235
                116 -> 104
                117 -> 144
                118 -> 32
                119 -> 60
                120 -> 33
                121 -> 177
                122 -> 229
                123 -> 75
                124 -> 5
                125 -> 95
                126 -> 176
                127 -> 57
                128 -> 227
                129 -> 250
                130 -> 143
                131 -> 25
                132 -> 102
                133 -> 7
                134 -> 15
                135 -> 118
                136 -> 31
                137 -> 197
                138 -> 221
                139 -> 245
                140 -> 192
                141 -> 248
                142 -> 134
                143 -> 116
                144 -> 107
                145 -> 80
                146 -> 241
                147 -> 225
                148 -> 131
                149 -> 244
                150 -> 67
                151 -> 49
                152 -> 214
                153 -> 182
                154 -> 73
                155 -> 188
                156 -> 237
                157 -> 234
                158 -> 157
                159 -> 11
                160 -> 209
                161 -> 206
                162 -> 193
                163 -> 9
                164 -> 117
                165 -> 210
                166 -> 18
                167 -> 121
                168 -> 112
                169 -> 17
                170 -> 42
                171 -> 204
                172 -> 126
                173 -> 217
                174 -> 243
                175 -> 52
                176 -> 240
                177 -> 238
                178 -> 247
                179 -> 151
                180 -> 203
                181 -> 184
                182 -> 63
                183 -> 0
                184 -> 168
                185 -> 50
                186 -> 58
                187 -> 161
                188 -> 85
                189 -> 8
                190 -> 216
                191 -> 3
                192 -> 153
                193 -> 93
                194 -> 212
                195 -> 252
                196 -> 141
                197 -> 196
                198 -> 22
                199 -> 123
                200 -> 189
                201 -> 77
                202 -> 215
                203 -> 135
                204 -> 44
                205 -> 108
                206 -> 29
                207 -> 26
                208 -> 130
                209 -> 133
                210 -> 165
                211 -> 113
                212 -> 30
                213 -> 223
                214 -> 38
                215 -> 124
                216 -> 111
                217 -> 200
                218 -> 166
                219 -> 205
                220 -> 120
                221 -> 231
                222 -> 194
                223 -> 127
                224 -> 91
                225 -> 218
                226 -> 191
                227 -> 246
                228 -> 183
                229 -> 2
                230 -> 105
                231 -> 40
                232 -> 148
                233 -> 87
                234 -> 137
                235 -> 180
                236 -> 71
                237 -> 139
                238 -> 145
                239 -> 211
                240 -> 140
                241 -> 202
                242 -> 37
                243 -> 249
                244 -> 175
                245 -> 163
                246 -> 89
                247 -> 90
                248 -> 98
                249 -> 142
                250 -> 81
                251 -> 103
                252 -> 45
                253 -> 119
                254 -> 13
                else -> 152
            }
            val mixed = seed xor key
            var evenMask = (mixed and 0xff) - offset
            if (evenMask < 0) {
                evenMask += 256
            }
            var oddMask = ((mixed and 0xffff) ushr 8) - offset
            if (oddMask < 0) {
                oddMask += 256
            }
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenMask).toChar()
                    evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddMask).toChar()
                    oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[j].code) and 0xff
                }
            }
            stringCache[index] = String(chars).intern()
        }
        return stringCache[index]!!
    }

    private val LOG = Logger.getInstance(NetworkUtils::class.java)
}
