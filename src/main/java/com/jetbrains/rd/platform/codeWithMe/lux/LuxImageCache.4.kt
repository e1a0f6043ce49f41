package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.IdeModelBootstrap
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionState
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

class LuxImageCache {

    class Backend {
        companion object {
            private lateinit var decodedStrings: Array<String>
            private lateinit var decodeCache: Array<String?>

            // Decodes the stored string selected by the keys once and caches the interned result.
            private fun decryptString(id: Int, seed: Int, mask: Int): String? {
                val index = (id xor mask xor 0x65c3) and 0xffff
                if (decodeCache[index] == null) {
                    val cs = decodedStrings[index].toCharArray()
                    val base = when (cs[0].code and 0xff) {
                        0 -> 157
                        1 -> 76
                        2 -> 230
                        3 -> 70
                        4 -> 209
                        5 -> 97
                        6 -> 168
                        7 -> 161
                        8 -> 30
                        9 -> 37
                        10 -> 42
                        11 -> 7
                        12 -> 241
                        13 -> 252
                        14 -> 171
                        15 -> 138
                        16 -> 84
                        17 -> 213
                        18 -> 106
                        19 -> 135
                        20 -> 108
                        21 -> 118
                        22 -> 235
                        23 -> 51
                        24 -> 162
                        25 -> 66
                        26 -> 147
                        27 -> 44
                        28 -> 159
                        29 -> 163
                        30 -> 188
                        31 -> 190
                        32 -> 54
                        33 -> 59
                        34 -> 26
                        35 -> 236
                        36 -> 61
                        37 -> 170
                        38 -> 4
                        39 -> 175
                        40 -> 182
                        41 -> 117
                        42 -> 224
                        43 -> 24
                        44 -> 88
                        45 -> 245
                        46 -> 32
                        47 -> 16
                        48 -> 238
                        49 -> 41
                        50 -> 151
                        51 -> 68
                        52 -> 169
                        53 -> 102
                        54 -> 43
                        55 -> 196
                        56 -> 94
                        57 -> 220
                        58 -> 98
                        59 -> 255
                        60 -> 83
                        61 -> 100
                        62 -> 93
                        63 -> 185
                        64 -> 217
                        65 -> 181
                        66 -> 36
                        67 -> 216
                        68 -> 1
                        69 -> 251
                        70 -> 149
                        71 -> 77
                        72 -> 3
                        73 -> 114
                        74 -> 109
                        75 -> 165
                        76 -> 137
                        77 -> 189
                        78 -> 203
                        79 -> 176
                        80 -> 160
                        81 -> 33
                        82 -> 5
                        83 -> 218
                        84 -> 204
                        85 -> 46
                        86 -> 81
                        87 -> 158
                        88 -> 148
                        89 -> 136
                        90 -> 23
                        91 -> 179
                        92 -> 131
                        93 -> 144
                        94 -> 47
                        95 -> 249
                        96 -> 58
                        97 -> 115
                        98 -> 121
                        99 -> 221
                        100 -> 250
                        101 -> 150
                        102 -> 105
                        103 -> 206
                        104 -> 57
                        105 -> 123
                        106 -> 120
                        107 -> 116
                        108 -> 229
                        109 -> 191
                        110 -> 71
                        111 -> 164
                        112 -> 9
                        113 -> 119
                        114 -> 222
                        115 -> 226
                        116 -> 146
                        117 -> 184
                        118 -> 82
                        119 -> 174
                        120 -> 125
                        121 -> 49
                        122 -> 246
                        123 -> 73
                        124 -> 172
                        125 -> 112
                        126 -> 132
                        127 -> 15
                        128 -> 166
                        129 -> 65
                        130 -> 129
                        131 -> 90
                        132 -> 113
                        133 -> 95
                        134 -> 211
                        135 -> 35
                        136 -> 173
                        137 -> 192
                        138 -> 62
                        139 -> 25
                        140 -> 11
                        141 -> 17
                        142 -> 177
                        143 -> 40
                        144 -> 228
                        145 -> 194
                        146 -> 247
                        147 -> 55
                        148 -> 227
                        149 -> 198
                        150 -> 199
                        151 -> 186
                        152 -> 89
                        153 -> 207
                        154 -> 34
                        155 -> 208
                        156 -> 127
                        157 -> 19
                        158 -> 20
                        159 -> 14
                        160 -> 214
                        161 -> 240
                        162 -> 234
                        163 -> 63
                        164 -> 56
                        165 -> 202
                        166 -> 215
                        167 -> 21
                        168 -> 78
                        169 -> 153
                        170 -> 219
                        171 -> 29
                        172 -> 126
                        173 -> 6
                        174 -> 197
                        175 -> 212
                        176 -> 128
                        177 -> 239
                        178 -> 107
                        179 -> 178
                        180 -> 139
                        181 -> 50
                        182 -> 103
                        183 -> 12
                        184 -> 225
                        185 -> 80
                        186 -> 195
                        187 -> 156
                        188 -> 155
                        189 -> 64
                        190 -> 145
                        191 -> 134
                        192 -> 183
                        193 -> 69
                        194 -> 253
                        195 -> 0x00
                        196 -> 91
                        197 -> 28
                        198 -> 232
                        199 -> 22
                        200 -> 31
                        201 -> 8
                        202 -> 244
                        203 -> 52
                        204 -> 101
                        205 -> 99
                        206 -> 2
                        207 -> 187
                        208 -> 92
                        209 -> 152
                        210 -> 104
                        211 -> 140
                        212 -> 85
                        213 -> 74
                        214 -> 210
                        215 -> 180
                        216 -> 133
                        217 -> 237
                        218 -> 231
                        219 -> 53
                        220 -> 143
                        221 -> 38
                        222 -> 243
                        223 -> 13
                        224 -> 223
                        225 -> 87
                        226 -> 10
                        227 -> 110
                        228 -> 233
                        229 -> 111
                        230 -> 48
                        231 -> 201
                        232 -> 60
                        233 -> 122
                        234 -> 200
                        235 -> 167
                        236 -> 193
                        237 -> 96
                        238 -> 242
                        239 -> 86
                        240 -> 142
                        241 -> 39
                        242 -> 72
                        243 -> 141
                        244 -> 254
                        245 -> 75
                        246 -> 124
                        247 -> 45
                        248 -> 205
                        249 -> 27
                        250 -> 67
                        251 -> 248
                        252 -> 154
                        253 -> 130
                        254 -> 79
                        else -> 18
                    }
                    val offset = base
                    val mixed = seed xor mask
                    var evenKey = (mixed and 0x000000ff) - offset
                    if (evenKey < 0) evenKey += 256
                    var oddKey = ((mixed and 0x0000ffff) ushr 8) - offset
                    if (oddKey < 0) oddKey += 256
                    for (pos in cs.indices) {
                        if (pos % 2 == 0) {
                            cs[pos] = (cs[pos].code xor (evenKey)).toChar()
                            evenKey = (evenKey shl 5 or (evenKey ushr 3) xor cs[pos].code) and 0x000000ff
                        } else {
                            cs[pos] = (cs[pos].code xor (oddKey)).toChar()
                            oddKey = (oddKey shl 5 or (oddKey ushr 3) xor cs[pos].code) and 0x000000ff
                        }
                    }
                    decodeCache[index] = String(cs).intern()
                }
                return decodeCache[index]
            }

            // Links the call site in cell 0 on first use, then invokes it.
            private fun connectionStatesSite(first: Long, second: Long): Array<ConnectionState> {
                var linkage = CallSiteLinkage.cells[0]
                if (linkage == null) {
                    linkage = try {
                        CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", connectionStatesType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(0, null, error)
                    }
                }
                @Suppress("UNCHECKED_CAST")
                return try {
                    (linkage.get() as CallSite).target.invokeExact(first, second) as Array<ConnectionState>
                } catch (thrown: Throwable) {
                    throw CallSiteLinkage.pass(thrown)
                }
            }

            private fun bootstrapHandle(): MethodHandle {
                var linkage = CallSiteLinkage.cells[1]
                if (linkage == null) {
                    linkage = try {
                        CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IdeModelBootstrap::class.java, "a", bootstrapType()), null)
                    } catch (error: ReflectiveOperationException) {
                        CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(1, null, error)
                    }
                }
                return linkage.get() as MethodHandle
            }

            private fun bootstrapType(): MethodType {
                val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, java.lang.String::class.java, MethodType::class.java)
                return MethodType.methodType(CallSite::class.java, *parameters)
            }

            private fun connectionStatesType(): MethodType {
                val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
                return MethodType.methodType(Array<ConnectionState>::class.java, *parameters)
            }

            private fun exceptionSite1(target: Any?, first: Long, second: Long): RuntimeException {
                var linkage = CallSiteLinkage.cells[2]
                if (linkage == null) {
                    linkage = try {
                        CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", exceptionType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(2, null, error)
                    }
                }
                return try {
                    (linkage.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
                } catch (thrown: Throwable) {
                    throw CallSiteLinkage.pass(thrown)
                }
            }

            private fun exceptionType(): MethodType {
                val parameters = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
                return MethodType.methodType(RuntimeException::class.java, *parameters)
            }

            private fun exceptionSite2(target: Any?, first: Long, second: Long): RuntimeException {
                var linkage = CallSiteLinkage.cells[3]
                if (linkage == null) {
                    linkage = try {
                        CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", exceptionType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(3, null, error)
                    }
                }
                return try {
                    (linkage.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
                } catch (thrown: Throwable) {
                    throw CallSiteLinkage.pass(thrown)
                }
            }

            private fun exceptionSite3(target: Any?, first: Long, second: Long): RuntimeException {
                var linkage = CallSiteLinkage.cells[4]
                if (linkage == null) {
                    linkage = try {
                        CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", exceptionType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(4, null, error)
                    }
                }
                return try {
                    (linkage.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
                } catch (thrown: Throwable) {
                    throw CallSiteLinkage.pass(thrown)
                }
            }

        }
    }
}
