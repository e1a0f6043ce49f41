package com.jetbrains.rd.platform.util

import com.intellij.util.ExceptionUtil
import com.jetbrains.rd.ide.model.BootstrapLinkageHolder
import com.jetbrains.rd.util.LogLevel
import com.jetbrains.rd.util.Logger
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

class IdeaRdLoggerFactorGetLogger1 internal constructor(private val ideaLogger: com.intellij.openapi.diagnostic.Logger) : Logger
{
    companion object {
        private val strings: Array<String?>
        private val stringCache: Array<String?>

        // Decodes the string table entry picked by the arguments and caches it
        private fun decodeString(selector: Int, seed: Int, mask: Int): String {
            val index = (selector xor mask xor 0x56e6) and 0xFFFF
            if (stringCache[index] == null) {
                val cs = strings[index]!!.toCharArray()
                val shift = when (cs[0].code and 0xFF) {
                    0 -> 33
                    1 -> 86
                    2 -> 121
                    3 -> 240
                    4 -> 77
                    5 -> 187
                    6 -> 218
                    7 -> 157
                    8 -> 132
                    9 -> 103
                    10 -> 204
                    11 -> 149
                    12 -> 210
                    13 -> 137
                    14 -> 241
                    15 -> 118
                    16 -> 53
                    17 -> 214
                    18 -> 175
                    19 -> 90
                    20 -> 61
                    21 -> 205
                    22 -> 15
                    23 -> 251
                    24 -> 68
                    25 -> 85
                    26 -> 130
                    27 -> 255
                    28 -> 38
                    29 -> 233
                    30 -> 42
                    31 -> 46
                    32 -> 108
                    33 -> 144
                    34 -> 238
                    35 -> 166
                    36 -> 100
                    37 -> 45
                    38 -> 244
                    39 -> 37
                    40 -> 139
                    41 -> 101
                    42 -> 134
                    43 -> 92
                    44 -> 7
                    45 -> 196
                    46 -> 198
                    47 -> 26
                    48 -> 66
                    49 -> 171
                    50 -> 72
                    51 -> 102
                    52 -> 62
                    53 -> 168
                    54 -> 250
                    55 -> 155
                    56 -> 161
                    57 -> 212
                    58 -> 217
                    59 -> 191
                    60 -> 150
                    61 -> 57
                    62 -> 163
                    63 -> 194
                    64 -> 141
                    65 -> 179
                    66 -> 156
                    67 -> 52
                    68 -> 172
                    69 -> 152
                    70 -> 129
                    71 -> 197
                    72 -> 185
                    73 -> 83
                    74 -> 169
                    75 -> 127
                    76 -> 158
                    77 -> 76
                    78 -> 202
                    79 -> 5
                    80 -> 113
                    81 -> 114
                    82 -> 50
                    83 -> 3
                    84 -> 43
                    85 -> 230
                    86 -> 207
                    87 -> 17
                    88 -> 180
                    89 -> 220
                    90 -> 219
                    91 -> 136
                    92 -> 247
                    93 -> 91
                    94 -> 146
                    95 -> 188
                    96 -> 140
                    97 -> 145
                    98 -> 13
                    99 -> 231
                    100 -> 170
                    101 -> 111
                    102 -> 237
                    103 -> 116
                    104 -> 192
                    105 -> 18
                    106 -> 122
                    107 -> 81
                    108 -> 232
                    109 -> 39
                    110 -> 109
                    111 -> 176
                    112 -> 183
                    113 -> 222
                    114 -> 228
                    115 -> 41
                    116 -> 10
                    117 -> 89
                    118 -> 78
                    119 -> 110
                    120 -> 23
                    121 -> 16
                    122 -> 190
                    123 -> 195
                    124 -> 94
                    125 -> 239
                    126 -> 226
                    127 -> 48
                    128 -> 253
                    129 -> 199
                    130 -> 178
                    131 -> 1
                    132 -> 88
                    133 -> 126
                    134 -> 98
                    135 -> 20
                    136 -> 2
                    137 -> 208
                    138 -> 154
                    139 -> 133
                    140 -> 55
                    141 -> 0
                    142 -> 67
                    143 -> 147
                    144 -> 216
                    145 -> 189
                    146 -> 174
                    147 -> 131
                    148 -> 14
                    149 -> 12
                    150 -> 252
                    151 -> 117
                    152 -> 164
                    153 -> 213
                    154 -> 200
                    155 -> 93
                    156 -> 30
                    157 -> 243
                    158 -> 73
                    159 -> 235
                    160 -> 234
                    161 -> 135
                    162 -> 120
                    163 -> 143
                    164 -> 112
                    165 -> 11
                    166 -> 47
                    167 -> 71
                    168 -> 24
                    169 -> 201
                    170 -> 245
                    171 -> 160
                    172 -> 35
                    173 -> 193
                    174 -> 8
                    175 -> 159
                    176 -> 119
                    177 -> 63
                    178 -> 25
                    179 -> 162
                    180 -> 165
                    181 -> 229
                    182 -> 6
                    183 -> 177
                    184 -> 206
                    185 -> 248
                    186 -> 22
                    187 -> 69
                    188 -> 105
                    189 -> 181
                    190 -> 79
                    191 -> 128
                    192 -> 80
                    193 -> 75
                    194 -> 224
                    195 -> 115
                    196 -> 123
                    197 -> 211
                    198 -> 21
                    199 -> 148
                    200 -> 107
                    201 -> 104
                    202 -> 221
                    203 -> 51
                    204 -> 74
                    205 -> 70
                    206 -> 138
                    207 -> 125
                    208 -> 87
                    209 -> 58
                    210 -> 223
                    211 -> 44
                    212 -> 215
                    213 -> 184
                    214 -> 4
                    215 -> 64
                    216 -> 36
                    217 -> 65
                    218 -> 32
                    219 -> 82
                    220 -> 254
                    221 -> 49
                    222 -> 236
                    223 -> 54
                    224 -> 246
                    225 -> 95
                    226 -> 225
                    227 -> 34
                    228 -> 31
                    229 -> 19
                    230 -> 242
                    231 -> 186
                    232 -> 227
                    233 -> 203
                    234 -> 182
                    235 -> 209
                    236 -> 40
                    237 -> 99
                    238 -> 9
                    239 -> 106
                    240 -> 29
                    241 -> 167
                    242 -> 56
                    243 -> 96
                    244 -> 97
                    245 -> 153
                    246 -> 28
                    247 -> 84
                    248 -> 249
                    249 -> 124
                    250 -> 59
                    251 -> 60
                    252 -> 173
                    253 -> 27
                    254 -> 151
                    else -> 142
                }
                val mixed = seed xor mask
                var even = (mixed and 0xFF) - shift
                if (even < 0) {
                    even += 256
                }
                var odd = ((mixed and 0xFFFF) ushr 8) - shift
                if (odd < 0) {
                    odd += 256
                }
                for (position in cs.indices) {
                    val c = cs[position].code
                    if (position % 2 == 0) {
                        cs[position] = (c xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor cs[position].code) and 0xFF
                    }
                    else {
                        cs[position] = (c xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor cs[position].code) and 0xFF
                    }
                }
                stringCache[index] = String(cs).intern()
            }
            return stringCache[index]!!
        }

        private fun asRuntimeException(e: RuntimeException): RuntimeException {
            return e
        }

        private fun linkHandle(): MethodHandle {
            var linked = CallSiteLinker.cells.get(1)
            if (linked == null) {
                try {
                    val site: Any =
                            MethodHandles.lookup().findStatic(BootstrapLinkageHolder::class.java, "a",
                                                              linkLookupType());
                    linked = CallSiteLinker.keep(1, site, null)
                }
                catch (error: ReflectiveOperationException) {
                    linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error))
                }
                catch (error: LinkageError) {
                    linked = CallSiteLinker.keep(1, null, error)
                }
            }
            return linked.get() as MethodHandle
        }

        private fun linkLookupType(): MethodType {
            return MethodType.methodType(CallSite::class.java,
                                         MethodHandles.Lookup::class.java,
                                         String::class.java,
                                         MethodType::class.java);
        }

        private fun linkLongLongToStringsType(): MethodType {
            return MethodType.methodType(Array<String>::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE);
        }

        private fun linkObjectLongLongToRuntimeExceptionType(): MethodType {
            return MethodType.methodType(RuntimeException::class.java,
                                         Any::class.java,
                                         java.lang.Long.TYPE,
                                         java.lang.Long.TYPE);
        }

        private fun linkStrings(cell: Int, arg0: Long, arg1: Long): Array<String>? {
            var linked = CallSiteLinker.cells.get(cell)
            if (linked == null) {
                try {
                    val site: Any =
                            CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "",
                                                linkLongLongToStringsType());
                    linked = CallSiteLinker.keep(cell, site, null)
                }
                catch (error: LinkageError) {
                    linked = CallSiteLinker.keep(cell, null, error)
                }
            }
            try {
                return ((linked.get() as CallSite).getTarget()).invokeExact(arg0,
                                                                            arg1) as Array<String>?;
            }
            catch (thrown: Throwable) {
                throw CallSiteLinker.pass(thrown)
            }
        }

        private fun linkRuntimeException(cell: Int, arg0: Any, arg1: Long, arg2: Long): RuntimeException {
            var linked = CallSiteLinker.cells.get(cell)
            if (linked == null) {
                try {
                    val site: Any =
                            CallSiteLinker.site(linkHandle(), MethodHandles.lookup(), "",
                                                linkObjectLongLongToRuntimeExceptionType());
                    linked = CallSiteLinker.keep(cell, site, null)
                }
                catch (error: LinkageError) {
                    linked = CallSiteLinker.keep(cell, null, error)
                }
            }
            try {
                return ((linked.get() as CallSite).getTarget()).invokeExact(arg0, arg1,
                                                                            arg2) as RuntimeException;
            }
            catch (thrown: Throwable) {
                throw CallSiteLinker.pass(thrown)
            }
        }

        // Throws the result of each linked handler from firstCell to lastCell, feeding each one the previous result
        private fun rethrowThrough(firstCell: Int, lastCell: Int, error: RuntimeException, key: Long, seed: Long): Nothing {
            var current = error
            for (cell in firstCell until lastCell) {
                try {
                    throw linkRuntimeException(cell, current, key, seed)
                }
                catch (next: RuntimeException) {
                    current = next
                }
            }
            throw linkRuntimeException(lastCell, current, key, seed)
        }

        init {
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            val s = "(g6'\u001f\u0001("
            val length = s.length
            var chunkLength = 5
            var offset = -1
            while (true) {
                ++offset
                val cs: CharArray = s.substring(offset, offset + chunkLength).toCharArray()
                var position = 0
                do {
                    val key: Int
                    when (position % 7) {
                        0 -> key = 44

                        1 -> key = 99

                        2 -> key = 50

                        3 -> key = 35

                        4 -> key = 27

                        5 -> key = 82

                        else -> key = 70
                    }
                    cs[position] = (cs[position].code xor (41 xor key)).toChar()
                    position++
                } while (position < cs.size)
                decoded[count++] = String(cs).intern()
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = s[offset].code
            }
            strings = decoded
            stringCache = arrayOfNulls(2)
        }
    }

    override fun isEnabled(level: LogLevel): Boolean {
        val seed = 26959647021003L
        val guard = linkStrings(0, 1487170013681348972L, seed)
        val mapped = try {
            val value: Int
            when (level) {
                LogLevel.Trace -> {
                    value = 1
                }

                LogLevel.Debug -> {
                    value = 2
                }

                LogLevel.Info -> {
                    value = 3
                }

                LogLevel.Warn -> {
                    value = 4
                }

                LogLevel.Error -> {
                    value = 5
                }

                LogLevel.Fatal -> {
                    value = 6
                }
            }
            // Without a linked guard the answer depends on the level alone
            if (guard == null) {
                return (value and 1) != 0
            }
            value
        }
        catch (e: RuntimeException) {
            rethrowThrough(2, 3, e, 1389690051729536947L, seed)
        }

        return when (mapped) {
            1 -> try {
                ideaLogger.isTraceEnabled
            }
            catch (e: RuntimeException) {
                rethrowThrough(3, 3, e, 1389690051729536947L, seed)
            }
            2 -> ideaLogger.isDebugEnabled
            else -> true
        }
    }

    override fun log(level: LogLevel, message: Any?, throwable: Throwable?) {
        val seed = 93349549974319L
        val guard = linkStrings(4, 2325882004454622600L, seed)

        // Without a linked guard each level falls through to the next one
        var current = level

        if (current == LogLevel.Trace) {
            val throwableText = (if (guard != null && throwable != null) ExceptionUtil.getThrowableText(throwable) ?: "" else "")
            ideaLogger.trace("$message$throwableText")
            if (guard != null) {
                return
            }
            current = LogLevel.Debug
        }

        if (current == LogLevel.Debug) {
            try {
                ideaLogger.debug(message.toString(), throwable)
                if (guard != null) {
                    return
                }
            }
            catch (e: RuntimeException) {
                rethrowThrough(9, 13, e, 2859055544110449495L, seed)
            }
            current = LogLevel.Info
        }

        if (current == LogLevel.Info) {
            try {
                ideaLogger.info(message.toString(), throwable)
                if (guard != null) {
                    return
                }
            }
            catch (e: RuntimeException) {
                rethrowThrough(10, 13, e, 2859055544110449495L, seed)
            }
            current = LogLevel.Warn
        }

        if (current == LogLevel.Warn) {
            try {
                ideaLogger.warn(message.toString(), throwable)
                if (guard != null) {
                    return
                }
            }
            catch (e: RuntimeException) {
                rethrowThrough(11, 13, e, 2859055544110449495L, seed)
            }
            current = LogLevel.Error
        }

        if (current == LogLevel.Error || current == LogLevel.Fatal) {
            ideaLogger.error(message.toString(), throwable ?: Exception())
        }
    }

    private class CallSiteLinker(value: Any?, error: LinkageError?) {
        private val value: Any? = value
        private val error: LinkageError? = error
        fun get(): Any? {
            if (this.error != null) {
                throw this.error
            }
            return this.value
        }

        companion object {
            val cells: AtomicReferenceArray<CallSiteLinker> = AtomicReferenceArray(14)
            fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinker {
                cells.compareAndSet(cell, null, CallSiteLinker(value, error))
                return cells.get(cell)
            }

            fun site(bootstrap: MethodHandle, vararg arguments: Any): Any {
                try {
                    val site: Any?
                    site = bootstrap.invokeWithArguments(*arguments)
                    if (site !is CallSite) {
                        throw ClassCastException()
                    }
                    if (site.getTarget().type() != arguments[2]) {
                        throw WrongMethodTypeException()
                    }
                    return site
                }
                catch (error: Error) {
                    throw error
                }
                catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            fun constant(bootstrap: MethodHandle, vararg arguments: Any): Any? {
                try {
                    if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != (MethodHandles.Lookup::class.java)) {
                        throw BootstrapMethodError()
                    }
                    return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
                }
                catch (error: Error) {
                    throw error
                }
                catch (thrown: Throwable) {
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

                error.initCause(if (thrown.cause == null) thrown else thrown.cause)
                return error
            }

            fun pass(thrown: Throwable): RuntimeException {
                throw thrown
            }
        }
    }
}
