package com.jetbrains.rdserver.requests

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ActivityTracker
import com.intellij.ide.IdleTracker
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.remoteDev.tracing.RequestTelemetryData
import com.intellij.util.application
import com.intellij.util.ExceptionUtil
import com.intellij.util.SmartList
import com.jetbrains.rd.ide.model.RdAsyncDocumentModel
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdPatchResponse
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdRequests
import com.jetbrains.rd.ide.model.RdResponse
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.RdRetryResponse
import com.jetbrains.rd.ide.model.documentsOperationModel
import com.jetbrains.rd.ide.model.rdAsyncDocumentModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.adviseSuspendPreserveClientId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressors
import java.util.concurrent.CancellationException

class BackendAsyncRequestExecutor(private val session: RemoteProjectSession) : LifetimedService() {
    private val protocolModel: RdAsyncDocumentModel
        get() = session.solution.documentsOperationModel.rdAsyncDocumentModel

    init {
        serviceLifetime.launchOnUi(action = BackendAsyncRequestExecutorClosure(this))
    }

    internal fun bindWithModel() {
        protocolModel.requestsWithTime.adviseSuspendPreserveClientId(serviceLifetime, handler = BackendAsyncRequestExecutorBindWithModelClosure(this))
        protocolModel.backendBound.set(true)
    }

    private suspend fun executeRequest(context: RequestExecutionContext, request: RdRequest): RdResponse {
        val stringKey = 75722385858692L.toInt()
        val requestText = request.debugString()
        if (logger.isTraceEnabled) logger.trace(decryptString(2112455190 - 15472, -2112455190 - -20388, stringKey) + requestText)
        val start = System.nanoTime()

        val result = try {
            ActivityTracker.getInstance().inc()
            ApplicationManager.getApplication()?.getServiceIfCreated(IdleTracker::class.java)?.restartIdleTimer()

            val delegate = BackendAsyncRequestDelegates.getDelegate(request)
                           ?: error(decryptString(2112455190 - 15473, 2112455190 - 30524, stringKey) + request.javaClass.kotlin.simpleName +
                                    decryptString(2112455190 - 15474, 2112455190 - 23924, stringKey) + request.id)

            delegate.execute(context, request)
        } catch (e: Throwable) {
            try {
                // Cancellation asks the client to retry, any other failure is reported
                return if (e is ProcessCanceledException || e is CancellationException) {
                    val text = ExceptionUtil.getThrowableText(e)
                    if (logger.isDebugEnabled) {
                        logger.debug(decryptString(2112455190 - 15463, -2112455190 - -23233, stringKey) + requestText +
                                     decryptString(2112455190 - 15464, 2112455190 - 28165, stringKey) + ClientId.current +
                                     decryptString(2112455190 - 15465, -2112455190 - -29078, stringKey) + text, null as Throwable?)
                    }
                    RdRetryResponse(text, request.id)
                }
                else {
                    val text = ExceptionUtil.getThrowableText(e)
                    logger.error(e)
                    RdFailureResponse(text, request.id)
                }
            }
            finally {
                if (logger.isTraceEnabled) {
                    val ms = (System.nanoTime() - start) / 1e6
                    logger.trace(decryptString(2112455190 - 15466, -2112455190 - -19685, stringKey) + requestText +
                                 decryptString(2112455190 - 15467, 2112455190 - 23713, stringKey) + ms +
                                 decryptString(2112455190 - 15468, 2112455190 - 2426, stringKey) + ClientId.current)
                }
            }
        }

        if (logger.isTraceEnabled) {
            val ms = (System.nanoTime() - start) / 1e6
            logger.trace(decryptString(2112455190 - 15475, -2112455190 - -24282, stringKey) + requestText +
                         decryptString(2112455190 - 15476, -2112455190 - -5623, stringKey) + ms +
                         decryptString(2112455190 - 15477, 2112455190 - 12791, stringKey) + ClientId.current)
        }

        return result
    }

    internal suspend fun executeRequests(reqList: RdRequests) {
        val stringKey = 26396852547221L.toInt()
        val data = RequestTelemetryData(reqList.timestamp)
        val list = reqList.requests

        application.assertIsDispatchThread()

        val definition = LifetimeDefinition()
        try {
            val context = RequestExecutionContext(session, data, definition.lifetime)

            val requestsKey = when {
                list.size > 1 -> decryptString(-16514820 - -(-30038).toChar().code, 16514820 - (-23587).toChar().code, stringKey)
                else -> list.single().debugString()
            }

            val bus = application.messageBus.syncPublisher(BackendClientOperationListener.TOPIC)

            try {
                bus.beforeGuestOperation(session.appSession, requestsKey)

                val responses = SmartList<RdResponse>()
                if (list.size <= 1) {
                    val res = executeRequest(context, list.single())
                    if (res is RdPatchResponse) {
                        val patch = res.patch
                        if (patch != null) {
                            updateLastKnownDocumentVersionsToExpected(patch, session)
                        }
                    }
                    responses.add(res)
                } else {
                    val start = System.nanoTime()

                    BackendMarkupSuppressors.fullSuppressMarkupSynchronization(session.appSession, context.lifetime,
                                                                               decryptString(-16514820 - -(-30037).toChar().code, 16514820 - (-9794).toChar().code, stringKey))
                    for (request in list) {
                        val resp = executeRequest(context, request)
                        responses.add(resp)
                    }

                    if (logger.isTraceEnabled) {
                        val ms = (System.nanoTime() - start) / 1e6
                        logger.trace(decryptString(-16514820 - -(-30040).toChar().code, 16514820 - (-20391).toChar().code, stringKey) + list.size +
                                     decryptString(-16514820 - -(-30039).toChar().code, -16514820 - -(-23183).toChar().code, stringKey) + ms)
                    }
                }

                protocolModel.responsesWithTime.fire(RdResponses(responses, data.deltaAdjustedTime()))
            } finally {
                bus.afterGuestOperation(session.appSession, requestsKey)
            }
        } finally {
            definition.terminate()
        }
    }

    private companion object {
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Unpacks the encoded string table; each entry is decoded on first use by decryptString
        init {
            val strings = arrayOfNulls<String>(21)
            var count = 0
            var data = "\u0011X:cEU\u000b\u0013\u00ed\u009a\u0081\u00a7\u0006>Y`\u00b9\u001f.(9\u0092.K\u00e8\u00aeM\u0018j\u001e^\u00c5\u0000\u008d\u0087\u0004\u00e9\u00ef\u00f5\u00ad\u00a0\u00d5\u00ff\u00a9!\u0094\u00e3\u009fmh\u00a1\u00a0\u0004N,\u0019\u001c\u0008_\u00fd\u0012\u00e3\u00f2e\u00c8\u00a2\u000e#&\u00ecx\u00bb\u00aa\u00e0\u001d\u0013\u00adk\u00be\u0096\u0098\u000e\u0004\u00f5G\u00b2_-\u0088\u00f0\$\u00a4\u00d9\u00f4\u0014\u00e8"
            var length = data.length
            var chunkLength = 7
            var position = -1
            var key = 84
            var firstPart = true
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (key xor chunkSalt(index % 7))).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < length) {
                    chunkLength = data[position].code
                    continue
                }
                if (!firstPart) {
                    break
                }
                firstPart = false
                data = "D\u000do6\u0010\u0000^D\u000do6\u0010\u0000^D\u000do6\u0010\u0000^D\u000do6\u0010\u0000^D\u0008\u00f4\u00dd\u0098\u0018\\\u00e5\u00e2M\u0015 K.\u0017\u009ejd\$Fn2p\u00c2\u0092\u00f2\u0098\u001b\u00b1\u00fc\u00e6\u0016\u000c\u00ceg\u0098\u00b2.\u00a3\u0092\u00ed\$\u00f1\u0002\u00e0\u000e\u00fe?9>\u00de`\u0095\u0081\u00b1\u00e3\u0013\u00a1\u0091\u00dd\u000cY\u001e_\u0099]\\^\u00c2l\u00b6\u00d8\u00c7\u000e\u00cc\u0088\u00a1\u00e2|\u00d8\u0013\u00b1\u00a8s\u00b7\u00f1&\u00b7\u0001D\u0001D\u0011v \u000d\u00b4\\Rw\u009dagr\u00d4\u00bct\u00f3}\u007f\u000e\u00c8\u008e;r(\u00a8l\u00b7\u0019\u00e6y\u00f3O8\u0009\u00f5cYg\u00e2\u00d96ia\u0012V0HT\u00c0\u00fed\u00ae\u00ff\"\u00a5k\u00d4+y'\u000a\u009f\u0001D"
                length = data.length
                chunkLength = 29
                position = -1
                key = 1
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(21)
        }

        private fun chunkSalt(position: Int): Int = when (position) {
            0 -> 104
            1 -> 33
            2 -> 67
            3 -> 26
            4 -> 60
            5 -> 44
            else -> 114
        }

        private fun decryptString(index: Int, seed: Int, key: Int): String {
            val slot = (index xor key xor 0x6523) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                val shift = charShift(chars[0].code and 0xff)
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate rolling keys
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }

        private fun charShift(code: Int): Int = when (code) {
            0 -> 55
            1 -> 216
            2 -> 127
            3 -> 163
            4 -> 237
            5 -> 177
            6 -> 76
            7 -> 85
            8 -> 168
            9 -> 197
            10 -> 109
            11 -> 252
            12 -> 56
            13 -> 93
            14 -> 250
            15 -> 13
            16 -> 161
            17 -> 238
            18 -> 221
            19 -> 8
            20 -> 180
            21 -> 244
            22 -> 220
            23 -> 75
            24 -> 111
            25 -> 60
            26 -> 204
            27 -> 164
            28 -> 129
            29 -> 90
            30 -> 138
            31 -> 64
            32 -> 115
            33 -> 184
            34 -> 214
            35 -> 158
            36 -> 255
            37 -> 187
            38 -> 6
            39 -> 73
            40 -> 116
            41 -> 132
            42 -> 246
            43 -> 49
            44 -> 155
            45 -> 46
            46 -> 57
            47 -> 45
            48 -> 231
            49 -> 3
            50 -> 167
            51 -> 35
            52 -> 16
            53 -> 9
            54 -> 208
            55 -> 172
            56 -> 131
            57 -> 130
            58 -> 71
            59 -> 233
            60 -> 232
            61 -> 1
            62 -> 92
            63 -> 230
            64 -> 227
            65 -> 123
            66 -> 213
            67 -> 79
            68 -> 234
            69 -> 207
            70 -> 209
            71 -> 185
            72 -> 245
            73 -> 44
            74 -> 78
            75 -> 37
            76 -> 106
            77 -> 143
            78 -> 157
            79 -> 102
            80 -> 141
            81 -> 137
            82 -> 91
            83 -> 84
            84 -> 122
            85 -> 95
            86 -> 38
            87 -> 12
            88 -> 10
            89 -> 202
            90 -> 120
            91 -> 25
            92 -> 169
            93 -> 112
            94 -> 192
            95 -> 97
            96 -> 225
            97 -> 34
            98 -> 240
            99 -> 15
            100 -> 133
            101 -> 94
            102 -> 47
            103 -> 82
            104 -> 108
            105 -> 199
            106 -> 113
            107 -> 53
            108 -> 170
            109 -> 151
            110 -> 253
            111 -> 48
            112 -> 17
            113 -> 33
            114 -> 212
            115 -> 153
            116 -> 165
            117 -> 242
            118 -> 134
            119 -> 62
            120 -> 215
            121 -> 100
            122 -> 186
            123 -> 217
            124 -> 110
            125 -> 146
            126 -> 200
            127 -> 52
            128 -> 224
            129 -> 241
            130 -> 77
            131 -> 87
            132 -> 191
            133 -> 229
            134 -> 243
            135 -> 223
            136 -> 26
            137 -> 181
            138 -> 210
            139 -> 136
            140 -> 148
            141 -> 125
            142 -> 99
            143 -> 183
            144 -> 190
            145 -> 21
            146 -> 72
            147 -> 159
            148 -> 59
            149 -> 51
            150 -> 20
            151 -> 121
            152 -> 139
            153 -> 222
            154 -> 68
            155 -> 81
            156 -> 101
            157 -> 96
            158 -> 248
            159 -> 142
            160 -> 40
            161 -> 0
            162 -> 175
            163 -> 236
            164 -> 80
            165 -> 147
            166 -> 5
            167 -> 104
            168 -> 195
            169 -> 119
            170 -> 124
            171 -> 117
            172 -> 198
            173 -> 22
            174 -> 114
            175 -> 11
            176 -> 178
            177 -> 43
            178 -> 182
            179 -> 103
            180 -> 128
            181 -> 65
            182 -> 235
            183 -> 218
            184 -> 171
            185 -> 174
            186 -> 160
            187 -> 152
            188 -> 39
            189 -> 28
            190 -> 36
            191 -> 188
            192 -> 88
            193 -> 107
            194 -> 50
            195 -> 140
            196 -> 219
            197 -> 105
            198 -> 239
            199 -> 154
            200 -> 83
            201 -> 249
            202 -> 98
            203 -> 145
            204 -> 30
            205 -> 23
            206 -> 162
            207 -> 189
            208 -> 24
            209 -> 86
            210 -> 31
            211 -> 66
            212 -> 70
            213 -> 206
            214 -> 126
            215 -> 27
            216 -> 32
            217 -> 193
            218 -> 58
            219 -> 176
            220 -> 41
            221 -> 63
            222 -> 173
            223 -> 74
            224 -> 61
            225 -> 211
            226 -> 201
            227 -> 254
            228 -> 42
            229 -> 247
            230 -> 29
            231 -> 226
            232 -> 4
            233 -> 205
            234 -> 7
            235 -> 67
            236 -> 228
            237 -> 166
            238 -> 144
            239 -> 14
            240 -> 69
            241 -> 251
            242 -> 19
            243 -> 54
            244 -> 179
            245 -> 89
            246 -> 2
            247 -> 194
            248 -> 149
            249 -> 156
            250 -> 150
            251 -> 196
            252 -> 203
            253 -> 135
            254 -> 18
            else -> 118
        }
    }
}
