package com.jetbrains.rd.platform.codeWithMe.lux

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

class LuxImageCache {
    class BackendInternalStatCollector {
        companion object {
            private lateinit var encodedStringTable: Array<String>

            private lateinit var decodedStringTable: Array<String?>
        }

        internal class ImageData {
            companion object {
                private val encodedStrings = arrayOf(
                    "p*1+%,:>R",
                    "\u0000\u00011\"",
                    "\u0000\"' ",
                    "\u0002 &1",
                    "\u0001,8\"",
                    "\u0000;>9\u0002",
                    "\u0001\u001e\u001c*\u0002",
                    "\u0001\u0001+\\",
                    "\u0001':(",
                    "\u0002\u0001;\u000e&-+",
                    "\u0001,,0",
                    "\u0001\u0005:8",
                    "\u0001\u0006<3",
                    "\u0001\b=)",
                    "\u0001,++",
                    "\u0002\u001e.:\u0013",
                    "\u0001\u00124:)2'(",
                    "\u0002\u001e:",
                    "\u0001\u0002+3",
                    "\u0001-:",
                    "\u0002\u0006\u0004\u0006.7",
                    "\u0001*\u0001\u0019",
                    "\u0001\u001b=4",
                    "\u0001\u00195",
                    "\u0002\t5+3",
                    "\u0001\u0001&2(#\"",
                    "\u0002!!.)",
                    "\u0001\u001a3-",
                    "\u0001\u001b\u000cLo2",
                    "\u0001\u0002;",
                    "\u00024$\b\b\b**\u0017",
                    "\u0001 3:",
                    "\u0001-3\b",
                    "\u0001\u001b17",
                    "\u000105%",
                    "\u0001\u001b;6\"",
                    "\u0002\u0019%<\"9 ",
                    "\u0001\u001b.(+&",
                    "\u0002\u001e\nA\n\u001f\"",
                    "\u0001\">0%",
                    "\u0001.*-",
                    "\u0001#2(2+",
                    "\u0002'8>6,",
                    "\u0001\u00070/:",
                    "\u0001\r.",
                    "\u0001$4A",
                    "\u0002\u0015)<87",
                    "\u0001\u0002,6",
                    "\u0002'\u0015\u001f\u0011'",
                    "\u0001\u00131$3",
                    "\u0002\u00191*((\u0002\u0010\u0017",
                    "\u0001\t0,8",
                    "\u0001\u00111&",
                    "\u0001!<9",
                    "\u00023+\u0013<",
                    "\u0004\u001e<*'-\u0001\b",
                    "\u0001')",
                    "\u0002\u000523<<",
                    "\u0002\u001a&!\u0011",
                    "\u0001\u000b*%",
                    "\u0001.4*",
                    "\u0001\u0002,",
                    "\u0004\u00126/.\u0000\u000e1",
                    "\u0001\u0012>?.",
                    "\u0004\u00078# #\u000c\u000533",
                    "\u0002#)*=",
                    "\u0001 =\u000f",
                    "\u0004!*;9\b\t&1",
                    "\u0002\u000f5!==",
                    "\u0001(6)",
                    "\u0002\u001b,<:)",
                    "\u0002\u000b:;(",
                    "\u0003\u001c.<\u0001\b0",
                    "\u0002$<8)=)",
                    "\$\u0016\u0016\$e!\u000121\u0015%\$/!*=+\$\$haw<v}{{j[~7#V\u0013?&;mD;!l].#Y6/yR",
                    "\u0003\t8,(#",
                    "\u0002?;8",
                    "\u0002\u0003#++",
                    "\u0003\u0017%*<",
                    "\u0003\u00131",
                    "\u0002\r4$++",
                    "\u0001\u000f6;",
                    "\u0003 .&)*",
                    "\u001a\b\u0004\u001c\u0005\u001b\u0001\t\u000c\u0006\u0003\u0000\u00022gEL@\u000f':[+bkubpM~\u007f\u0006k\u007f\u0005\u007f\u000e\u0003\u007fwuq}KµTÅ]È{Î`ÐÑÔÖzáàcäçÙhìïõuóJøKùkÀZû¼FþÉ®iãnÆ|ó¤:Ë[:qm\"(^]2NSd\"gÒåÛz[öäðþâèQôï¼k¤_q¿üïªÇ3Ó>Â<Ý¦ø4LÉó¬ËÍÀRÞÊáÐäÞÛÛÝÆù_§r-æGþ­½Ö)üíô¨×|@Ìº³¹ì!­è).Uéå®`Y©mÓ¬ê*Â¿yíÈ¾½<¨ÑÕù551=%Ø¯.â",
                )
                
                private val decodedStrings = arrayOfNulls<String>(329)

                // Decodes the entry selected by the keys with a rolling XOR and caches the interned result
                private fun decryptString(A: Int, B: Int, C: Int): String {
                    val index = (A xor C xor 0xfffffd38.toInt()) and 65535
                    if (decodedStrings[index] == null) {
                        val encoded_str = encodedStrings[index]
                        val decoded_str = encoded_str.toCharArray()
                        val swap_table = when ((encoded_str[0].code and 255)) {
                            0 -> 173
                            1 -> 18
                            2 -> 139
                            3 -> 40
                            4 -> 231
                            5 -> 250
                            6 -> 150
                            7 -> 193
                            8 -> 219
                            9 -> 20
                            10 -> 71
                            11 -> 42
                            12 -> 131
                            13 -> 111
                            14 -> 51
                            15 -> 182
                            16 -> 134
                            17 -> 144
                            18 -> 115
                            19 -> 199
                            20 -> 162
                            21 -> 204
                            22 -> 19
                            23 -> 133
                            24 -> 148
                            25 -> 224
                            26 -> 8
                            27 -> 60
                            28 -> 5
                            29 -> 77
                            30 -> 242
                            31 -> 93
                            32 -> 117
                            33 -> 132
                            34 -> 118
                            35 -> 89
                            36 -> 233
                            37 -> 24
                            38 -> 110
                            39 -> 198
                            40 -> 116
                            41 -> 155
                            42 -> 202
                            43 -> 248
                            44 -> 217
                            45 -> 174
                            46 -> 136
                            47 -> 237
                            48 -> 141
                            49 -> 16
                            50 -> 79
                            51 -> 80
                            52 -> 99
                            53 -> 23
                            54 -> 252
                            55 -> 6
                            56 -> 163
                            57 -> 129
                            58 -> 214
                            59 -> 197
                            60 -> 215
                            61 -> 225
                            62 -> 192
                            63 -> 223
                            64 -> 253
                            65 -> 87
                            66 -> 101
                            67 -> 140
                            68 -> 78
                            69 -> 11
                            70 -> 94
                            71 -> 107
                            72 -> 32
                            73 -> 164
                            74 -> 76
                            75 -> 41
                            76 -> 97
                            77 -> 83
                            78 -> 57
                            79 -> 232
                            80 -> 74
                            81 -> 25
                            82 -> 126
                            83 -> 222
                            84 -> 54
                            85 -> 189
                            86 -> 161
                            87 -> 227
                            88 -> 106
                            89 -> 91
                            90 -> 180
                            91 -> 216
                            92 -> 158
                            93 -> 122
                            94 -> 37
                            95 -> 10
                            96 -> 238
                            97 -> 165
                            98 -> 179
                            99 -> 213
                            100 -> 143
                            101 -> 109
                            102 -> 113
                            103 -> 185
                            104 -> 188
                            105 -> 243
                            106 -> 112
                            107 -> 212
                            108 -> 169
                            109 -> 123
                            110 -> 130
                            111 -> 190
                            112 -> 236
                            113 -> 33
                            114 -> 104
                            115 -> 72
                            116 -> 195
                            117 -> 186
                            118 -> 146
                            119 -> 68
                            120 -> 245
                            121 -> 17
                            122 -> 200
                            123 -> 67
                            124 -> 22
                            125 -> 70
                            126 -> 206
                            127 -> 27
                            128 -> 45
                            129 -> 228
                            130 -> 114
                            131 -> 52
                            132 -> 100
                            133 -> 47
                            134 -> 26
                            135 -> 166
                            136 -> 196
                            137 -> 181
                            138 -> 240
                            139 -> 56
                            140 -> 59
                            141 -> 184
                            142 -> 31
                            143 -> 234
                            144 -> 29
                            145 -> 0
                            146 -> 230
                            147 -> 62
                            148 -> 44
                            149 -> 187
                            150 -> 176
                            151 -> 4
                            152 -> 239
                            153 -> 105
                            154 -> 14
                            155 -> 128
                            156 -> 160
                            157 -> 36
                            158 -> 255
                            159 -> 220
                            160 -> 124
                            161 -> 90
                            162 -> 154
                            163 -> 13
                            164 -> 21
                            165 -> 244
                            166 -> 3
                            167 -> 156
                            168 -> 170
                            169 -> 108
                            170 -> 120
                            171 -> 50
                            172 -> 48
                            173 -> 178
                            174 -> 211
                            175 -> 73
                            176 -> 226
                            177 -> 1
                            178 -> 151
                            179 -> 209
                            180 -> 246
                            181 -> 96
                            182 -> 92
                            183 -> 63
                            184 -> 205
                            185 -> 138
                            186 -> 147
                            187 -> 55
                            188 -> 183
                            189 -> 175
                            190 -> 38
                            191 -> 103
                            192 -> 149
                            193 -> 210
                            194 -> 39
                            195 -> 119
                            196 -> 121
                            197 -> 203
                            198 -> 127
                            199 -> 95
                            200 -> 34
                            201 -> 249
                            202 -> 218
                            203 -> 251
                            204 -> 191
                            205 -> 142
                            206 -> 201
                            207 -> 85
                            208 -> 2
                            209 -> 84
                            210 -> 46
                            211 -> 65
                            212 -> 66
                            213 -> 177
                            214 -> 171
                            215 -> 145
                            216 -> 137
                            217 -> 172
                            218 -> 43
                            219 -> 81
                            220 -> 15
                            221 -> 12
                            222 -> 69
                            223 -> 61
                            224 -> 208
                            225 -> 58
                            226 -> 82
                            227 -> 75
                            228 -> 221
                            229 -> 254
                            230 -> 135
                            231 -> 167
                            232 -> 86
                            233 -> 159
                            234 -> 30
                            235 -> 229
                            236 -> 88
                            237 -> 157
                            238 -> 168
                            239 -> 28
                            240 -> 241
                            241 -> 125
                            242 -> 35
                            243 -> 194
                            244 -> 98
                            245 -> 53
                            246 -> 153
                            247 -> 102
                            248 -> 49
                            249 -> 207
                            250 -> 7
                            251 -> 9
                            252 -> 64
                            253 -> 235
                            254 -> 247
                            else -> 152
                        }
                        
                        val key_int = B xor C
                        var swap = (key_int and 255) - swap_table
                        if (swap < 0) swap += 256
                        var swap2 = ((key_int and 65535) ushr 8) - swap_table
                        if (swap2 < 0) swap2 += 256
                        for (i in decoded_str.indices) {
                            if (i % 2 == 0) {
                                decoded_str[i] = (decoded_str[i].code xor swap).toChar()
                                swap = (swap shl 5 or (swap ushr 3)) xor decoded_str[i].code
                                swap = swap and 255
                            } else {
                                decoded_str[i] = (decoded_str[i].code xor swap2).toChar()
                                swap2 = (swap2 shl 5 or (swap2 ushr 3)) xor decoded_str[i].code
                                swap2 = swap2 and 255
                            }
                        }
                        
                        decodedStrings[index] = String(decoded_str).intern()
                    }
                    return decodedStrings[index]!!
                }
            }
        }
    }

    // Holds resolved linkage results per cell and wraps bootstrap method invocation
    private class CallSiteLinkage(val value: Any?, val error: LinkageError?) {
        fun get(): Any? {
            if (error != null) {
                throw error
            }
            return value
        }

        companion object {
            val cells = AtomicReferenceArray<CallSiteLinkage>(70)

            fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
                cells.compareAndSet(cell, null, CallSiteLinkage(value, error))
                return cells.get(cell)
            }

            fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
                try {
                    val made = bootstrap.invokeWithArguments(*arguments)
                    if (made !is CallSite) {
                        throw ClassCastException()
                    }
                    if (!made.target.type().equals(arguments[2])) {
                        throw WrongMethodTypeException()
                    }
                    return made
                } catch (error: Error) {
                    throw error
                } catch (thrown: Throwable) {
                    throw BootstrapMethodError(thrown)
                }
            }

            fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) !== MethodHandles.Lookup::class.java
                    ) {
                        throw BootstrapMethodError()
                    }
                    return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
                } catch (error: Error) {
                    throw error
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
                error.initCause(if (thrown.cause == null) thrown else thrown.cause)
                return error
            }

            @Suppress("UNCHECKED_CAST")
            fun <T : Throwable> pass(thrown: Throwable): RuntimeException {
                throw thrown as T
            }
        }
    }
}
