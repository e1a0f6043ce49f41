package com.jetbrains.rdserver.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.ActiveGutterRenderer
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.popups.RdGutterMarkPopupWindowContext
import com.jetbrains.rd.ide.model.BootstrapHost
import com.jetbrains.rd.ide.model.LineMarkerActionEvent
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.ui.popup.getPopupContextKey

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal class BackendLineMarkerMarkupModelExtensionHandlerConsume1(
    private val contributor: BackendMarkupModelContributor,
    private val handler: BackendLineMarkerMarkupModelExtensionHandler
) : (LineMarkerActionEvent) -> Unit {
    override fun invoke(event: LineMarkerActionEvent) {
        val seed = 13288752831290L
        // without a timestamp array the type checks below become plain casts
        val timestamps = site0(
            6791310454319846988L,
            seed
        )
        val rangeMarker = contributor.getRangeMarker(event.id)
        val rangeHighlighter: RangeHighlighterEx =
            (if (timestamps != null) rangeMarker as? RangeHighlighterEx else rangeMarker as RangeHighlighterEx?)
                ?: return
        val lineMarkerRenderer = rangeHighlighter.lineMarkerRenderer
        val renderer: ActiveGutterRenderer =
            (if (timestamps != null) lineMarkerRenderer as? ActiveGutterRenderer else lineMarkerRenderer as ActiveGutterRenderer?)
                ?: return
        val editor: Editor? = ClientEditorManager.getCurrentInstance()
            .editors(contributor.document, contributor.project).findFirst()
            .orElse(null)
        if (timestamps != null && editor == null) {
            return
        }
        guarded(seed, 9, 10) {
            UIUtil.putClientProperty(
                editor!!.component,
                getPopupContextKey(),
                RdGutterMarkPopupWindowContext(rangeHighlighter.startOffset)
            )
        }
        val lineMarkerRendererEx =
            if (timestamps != null) renderer as? LineMarkerRendererEx else renderer as LineMarkerRendererEx?
        val position = if (lineMarkerRendererEx == null) {
            LineMarkerRendererEx.Position.RIGHT
        } else {
            val rendererPosition = guarded(seed, 11, 12, 13) { lineMarkerRendererEx.position }
            if (timestamps == null) rendererPosition else rendererPosition ?: LineMarkerRendererEx.Position.RIGHT
        }
        val gutter = editor!!.gutter
        val mouseEvent = handler.createMouseEvent(
            position,
            if (timestamps != null) gutter as? EditorGutterComponentEx else gutter as EditorGutterComponentEx?
        )
        if (timestamps != null && !guarded(seed, 16, 17) { renderer.canDoAction(editor, mouseEvent) }) {
            return
        }
        renderer.doAction(editor, mouseEvent)
    }

    private companion object {
        private var encodedStrings: Array<String?> = arrayOf<String?>()
        private var decodedStrings: Array<String?> = arrayOf<String?>()

        init {
            val decoded: Array<String?> = arrayOfNulls(2)
            var decodeIndex: Int = 0
            val encodedData = "j7\u000bgn\u0001j"
            val length: Int = encodedData.length
            var keyValue: Int = 5
            var offset = -1
            // chunks after the first one are prefixed by their length; each char is xor-ed with a key cycling every seven chars
            while (true) {
                val data: CharArray = encodedData.substring(
                    startIndex = ++offset,
                    endIndex = offset + keyValue
                ).toCharArray()
                var index = 0
                do {
                    data[index] = (data[index].code xor (75 xor when (index % 7) {
                        0 -> 12
                        1 -> 81
                        2 -> 109
                        3 -> 1
                        4 -> 8
                        5 -> 57
                        else -> 93
                    })).toChar()
                    index++
                } while (index < data.size)
                decoded[decodeIndex] = String(data)
                    .intern()
                decodeIndex++
                offset += keyValue
                if (offset >= length) {
                    break
                }
                keyValue = encodedData[offset].code
            }
            encodedStrings = decoded
            decodedStrings = arrayOfNulls(2)
        }

        private fun rethrow(e: RuntimeException): RuntimeException =
            e

        private fun decryptString(index: Int, offset: Int, key: Int): String {
            val idx = (index xor key xor -0x1852) and 0xFFFF
            if (decodedStrings[idx] == null) {
                val data: CharArray = encodedStrings[idx]!!
                    .toCharArray()
                val key1 = when (data[0].code and 0xFF) {
                    0 -> 101
                    1 -> 113
                    2 -> 23
                    3 -> 226
                    4 -> 71
                    5 -> 224
                    6 -> 55
                    7 -> 190
                    8 -> 172
                    9 -> 206
                    10 -> 12
                    11 -> 228
                    12 -> 74
                    13 -> 155
                    14 -> 114
                    15 -> 225
                    16 -> 91
                    17 -> 76
                    18 -> 154
                    19 -> 236
                    20 -> 21
                    21 -> 125
                    22 -> 165
                    23 -> 180
                    24 -> 237
                    25 -> 64
                    26 -> 245
                    27 -> 196
                    28 -> 169
                    29 -> 99
                    30 -> 53
                    31 -> 212
                    32 -> 82
                    33 -> 65
                    34 -> 67
                    35 -> 126
                    36 -> 163
                    37 -> 44
                    38 -> 75
                    39 -> 25
                    40 -> 84
                    41 -> 254
                    42 -> 37
                    43 -> 50
                    44 -> 233
                    45 -> 123
                    46 -> 115
                    47 -> 251
                    48 -> 131
                    49 -> 197
                    50 -> 241
                    51 -> 132
                    52 -> 199
                    53 -> 249
                    54 -> 102
                    55 -> 100
                    56 -> 223
                    57 -> 140
                    58 -> 5
                    59 -> 120
                    60 -> 59
                    61 -> 230
                    62 -> 41
                    63 -> 105
                    64 -> 122
                    65 -> 112
                    66 -> 216
                    67 -> 111
                    68 -> 232
                    69 -> 160
                    70 -> 204
                    71 -> 240
                    72 -> 137
                    73 -> 118
                    74 -> 191
                    75 -> 213
                    76 -> 222
                    77 -> 253
                    78 -> 243
                    79 -> 147
                    80 -> 235
                    81 -> 221
                    82 -> 133
                    83 -> 130
                    84 -> 60
                    85 -> 10
                    86 -> 195
                    87 -> 194
                    88 -> 157
                    89 -> 56
                    90 -> 4
                    91 -> 89
                    92 -> 211
                    93 -> 83
                    94 -> 0
                    95 -> 229
                    96 -> 205
                    97 -> 134
                    98 -> 174
                    99 -> 231
                    100 -> 250
                    101 -> 106
                    102 -> 19
                    103 -> 192
                    104 -> 188
                    105 -> 30
                    106 -> 40
                    107 -> 27
                    108 -> 77
                    109 -> 96
                    110 -> 209
                    111 -> 8
                    112 -> 189
                    113 -> 119
                    114 -> 176
                    115 -> 3
                    116 -> 227
                    117 -> 7
                    118 -> 87
                    119 -> 198
                    120 -> 168
                    121 -> 184
                    122 -> 109
                    123 -> 36
                    124 -> 1
                    125 -> 149
                    126 -> 107
                    127 -> 215
                    128 -> 238
                    129 -> 244
                    130 -> 183
                    131 -> 214
                    132 -> 129
                    133 -> 94
                    134 -> 142
                    135 -> 193
                    136 -> 51
                    137 -> 80
                    138 -> 162
                    139 -> 39
                    140 -> 9
                    141 -> 34
                    142 -> 234
                    143 -> 171
                    144 -> 33
                    145 -> 239
                    146 -> 181
                    147 -> 38
                    148 -> 161
                    149 -> 151
                    150 -> 219
                    151 -> 31
                    152 -> 2
                    153 -> 179
                    154 -> 200
                    155 -> 128
                    156 -> 164
                    157 -> 185
                    158 -> 182
                    159 -> 54
                    160 -> 139
                    161 -> 22
                    162 -> 124
                    163 -> 135
                    164 -> 148
                    165 -> 150
                    166 -> 85
                    167 -> 138
                    168 -> 57
                    169 -> 58
                    170 -> 14
                    171 -> 62
                    172 -> 69
                    173 -> 97
                    174 -> 144
                    175 -> 66
                    176 -> 210
                    177 -> 68
                    178 -> 86
                    179 -> 11
                    180 -> 88
                    181 -> 146
                    182 -> 116
                    183 -> 42
                    184 -> 110
                    185 -> 208
                    186 -> 159
                    187 -> 247
                    188 -> 61
                    189 -> 70
                    190 -> 203
                    191 -> 252
                    192 -> 26
                    193 -> 6
                    194 -> 72
                    195 -> 98
                    196 -> 248
                    197 -> 156
                    198 -> 152
                    199 -> 207
                    200 -> 20
                    201 -> 136
                    202 -> 45
                    203 -> 49
                    204 -> 217
                    205 -> 187
                    206 -> 16
                    207 -> 178
                    208 -> 92
                    209 -> 48
                    210 -> 32
                    211 -> 35
                    212 -> 158
                    213 -> 218
                    214 -> 177
                    215 -> 220
                    216 -> 242
                    217 -> 28
                    218 -> 201
                    219 -> 104
                    220 -> 175
                    221 -> 15
                    222 -> 29
                    223 -> 141
                    224 -> 78
                    225 -> 202
                    226 -> 166
                    227 -> 186
                    228 -> 47
                    229 -> 52
                    230 -> 73
                    231 -> 170
                    232 -> 143
                    233 -> 63
                    234 -> 13
                    235 -> 95
                    236 -> 167
                    237 -> 117
                    238 -> 79
                    239 -> 121
                    240 -> 103
                    241 -> 46
                    242 -> 18
                    243 -> 81
                    244 -> 90
                    245 -> 145
                    246 -> 246
                    247 -> 153
                    248 -> 255
                    249 -> 127
                    250 -> 43
                    251 -> 93
                    252 -> 173
                    253 -> 17
                    254 -> 24
                    else -> 108
                }
                var mask = ((offset xor key) and 0xFF) - key1
                if (mask < 0) {
                    mask += 256
                }

                var key2 = (offset xor key and 0xFFFF).ushr(8) - key1
                if (key2 < 0) {
                    key2 += 256
                }

                for (index in data.indices) {
                    val modulo = index % 2
                    val charValue = data[index]
                    if (modulo == 0) {
                        data[index] = (charValue.code xor mask).toChar()
                        mask = (mask shl 5 or mask.ushr(3) xor data[index].code and 0xFF)
                    } else {
                        data[index] = (charValue.code xor key2).toChar()
                        key2 = (key2 shl 5 or key2.ushr(3) xor data[index].code and 0xFF)
                    }
                }
                decodedStrings[idx] = String(data)
                    .intern()
            }
            return decodedStrings[idx]!!
        }

        private fun site0(callSiteKey: Long, callSiteSeed: Long): Array<ActionTimestamp>? {
            val siteRef = CallSiteLinkage.cells[0] ?: try {
                CallSiteLinkage.site(
                    handle0(),
                    MethodHandles.lookup(),
                    "",
                    type1()
                )
                    .let { site: Any? -> CallSiteLinkage.keep(0, site, null) }
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(0, null, error)
            }
            return try {
                (siteRef!!.get() as CallSite)
                    .target.invokeExact(callSiteKey, callSiteSeed) as Array<ActionTimestamp>?
            } catch (thrown: Throwable) {
                CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionSite(cell: Int, thrown: Any, callSiteKey: Long, callSiteSeed: Long): RuntimeException {
            val siteRef = CallSiteLinkage.cells[cell] ?: try {
                CallSiteLinkage.site(
                    handle0(),
                    MethodHandles.lookup(),
                    "",
                    type2()
                )
                    .let { site: Any? -> CallSiteLinkage.keep(cell, site, null) }
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(cell, null, error)
            }
            return try {
                (siteRef!!.get() as CallSite)
                    .target.invokeExact(thrown, callSiteKey, callSiteSeed) as RuntimeException
            } catch (failure: Throwable) {
                CallSiteLinkage.pass(failure)
            }
        }

        /** Runs [block]; a runtime exception from it is handed through the call sites in [cells], one after another. */
        private inline fun <R> guarded(seed: Long, vararg cells: Int, block: () -> R): R {
            try {
                return block()
            } catch (e: RuntimeException) {
                var failure: RuntimeException = e
                for (i in 0 until cells.size - 1) {
                    failure = try {
                        throw exceptionSite(cells[i], failure, 6826861658669193666L, seed)
                    } catch (next: RuntimeException) {
                        next
                    }
                }
                throw exceptionSite(cells.last(), failure, 6826861658669193666L, seed)
            }
        }

        private fun handle0(): MethodHandle {
            val siteRef = CallSiteLinkage.cells[1] ?: try {
                MethodHandles.lookup()
                    .findStatic(
                        BootstrapHost::class.java,
                        "a",
                        type0()
                    )
                    .let { site: MethodHandle ->
                        CallSiteLinkage.keep(
                            1,
                            site,
                            null
                        )
                    }
            } catch (error: ReflectiveOperationException) {
                CallSiteLinkage.keep(
                    1,
                    null,
                    CallSiteLinkage.failure(error)
                )
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(1, null, error)
            }
            return siteRef!!.get() as MethodHandle
        }

        private fun type0(): MethodType {
            val kotlinClasses: Array<Class<*>> = arrayOf<Class<*>>(
                MethodHandles.Lookup::class.java,
                String::class.java,
                MethodType::class.java
            )
            return MethodType.methodType(
                CallSite::class.java,
                kotlinClasses
            )
        }

        private fun type1(): MethodType {
            val kotlinClasses: Array<Class<*>> = arrayOf<Class<*>>(
                Long::class.javaPrimitiveType as Class<*>,
                Long::class.javaPrimitiveType as Class<*>
            )
            return MethodType.methodType(Array<ActionTimestamp>::class.java, kotlinClasses)
        }

        private fun type2(): MethodType {
            val kotlinClasses: Array<Class<*>> = arrayOf<Class<*>>(
                Any::class.java,
                Long::class.javaPrimitiveType as Class<*>,
                Long::class.javaPrimitiveType as Class<*>
            )
            return MethodType.methodType(RuntimeException::class.java, kotlinClasses)
        }

        private class CallSiteLinkage private constructor(private val value: Any?, private val error: LinkageError?) {
            fun get(): Any? {
                if (error != null) {
                    throw error
                }
                return value
            }

            companion object {
                val cells: AtomicReferenceArray<CallSiteLinkage?> = AtomicReferenceArray<CallSiteLinkage?>(
                    18
                )

                fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage? {
                    cells.compareAndSet(cell, null, CallSiteLinkage(value, error))
                    return cells[cell]
                }

                fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                    try {
                        return bootstrap.invokeWithArguments(*arguments)
                            .let { site: Any? ->
                                site as? CallSite
                                    ?: throw ClassCastException()
                            }
                            .also {
                                if (it.target.type() != arguments[2]) {
                                    throw WrongMethodTypeException()
                                }
                            }
                    } catch (err: Error) {
                        throw err
                    } catch (problem: Throwable) {
                        throw BootstrapMethodError(problem)
                    }
                }

                fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                    try {
                        if (bootstrap.type().parameterCount() < 2 ||
                            bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java
                        ) {
                            throw BootstrapMethodError()
                        }
                        return MethodHandles.identity(arguments[2] as Class<*>)
                            .invoke(bootstrap.invokeWithArguments(*arguments))
                    } catch (e: Error) {
                        throw e
                    } catch (thrown: Throwable) {
                        throw BootstrapMethodError(thrown)
                    }
                }

                fun failure(thrown: ReflectiveOperationException): LinkageError {
                    if (thrown.cause is LinkageError) {
                        return thrown.cause as LinkageError
                    }
                    var error: LinkageError = IncompatibleClassChangeError(thrown.message)
                    if (thrown is IllegalAccessException) {
                        error = IllegalAccessError(thrown.message)
                    }
                    if (thrown is NoSuchMethodException) {
                        error = NoSuchMethodError(thrown.message)
                    }
                    if (thrown is NoSuchFieldException) {
                        error = NoSuchFieldError(thrown.message)
                    }
                    error.initCause(thrown.cause ?: thrown)
                    return error
                }

                fun pass(thr: Throwable): Nothing =
                    throw thr
            }
        }
    }
}
