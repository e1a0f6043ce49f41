package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.IdeModelBootstrap
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionState
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

class LuxImageCache {

  // Holds a string-decoding helper and call-site wrappers that resolve their
  // targets lazily through the linkage cache.
  class BackendInternalStatCollector {

    companion object {
      private val encodedStrings: Array<String>
      private val decodedStrings: Array<String?>

      // Decodes the string in the slot picked by the arguments and caches the result.
      private fun decodeString(index: Int, seed: Int, mask: Int): String? {
        val key = seed xor mask
        val slot = (index xor mask xor 25041) and 65535
        if (decodedStrings[slot] == null) {
          val charArray = encodedStrings[slot].toCharArray()
          val offset: Int
          offset = when (charArray[0].code and 255) {
            0 -> 56
            1 -> 206
            2 -> 186
            3 -> 216
            4 -> 83
            5 -> 123
            6 -> 101
            7 -> 187
            8 -> 25
            9 -> 19
            10 -> 201
            11 -> 158
            12 -> 190
            13 -> 81
            14 -> 129
            15 -> 243
            16 -> 181
            17 -> 248
            18 -> 28
            19 -> 125
            20 -> 95
            21 -> 244
            22 -> 11
            23 -> 27
            24 -> 153
            25 -> 141
            26 -> 111
            27 -> 96
            28 -> 162
            29 -> 169
            30 -> 173
            31 -> 37
            32 -> 205
            33 -> 252
            34 -> 120
            35 -> 86
            36 -> 145
            37 -> 5
            38 -> 209
            39 -> 44
            40 -> 109
            41 -> 194
            42 -> 36
            43 -> 212
            44 -> 1
            45 -> 220
            46 -> 189
            47 -> 99
            48 -> 166
            49 -> 20
            50 -> 61
            51 -> 23
            52 -> 2
            53 -> 159
            54 -> 250
            55 -> 88
            56 -> 139
            57 -> 90
            58 -> 198
            59 -> 77
            60 -> 177
            61 -> 26
            62 -> 164
            63 -> 68
            64 -> 131
            65 -> 221
            66 -> 122
            67 -> 140
            68 -> 213
            69 -> 188
            70 -> 165
            71 -> 238
            72 -> 174
            73 -> 97
            74 -> 191
            75 -> 78
            76 -> 134
            77 -> 107
            78 -> 58
            79 -> 6
            80 -> 171
            81 -> 185
            82 -> 245
            83 -> 200
            84 -> 249
            85 -> 180
            86 -> 79
            87 -> 105
            88 -> 98
            89 -> 144
            90 -> 237
            91 -> 52
            92 -> 75
            93 -> 14
            94 -> 218
            95 -> 225
            96 -> 46
            97 -> 138
            98 -> 147
            99 -> 64
            100 -> 224
            101 -> 207
            102 -> 160
            103 -> 93
            104 -> 106
            105 -> 232
            106 -> 193
            107 -> 161
            108 -> 114
            109 -> 92
            110 -> 253
            111 -> 49
            112 -> 178
            113 -> 89
            114 -> 12
            115 -> 102
            116 -> 167
            117 -> 135
            118 -> 118
            119 -> 91
            120 -> 247
            121 -> 149
            122 -> 208
            123 -> 51
            124 -> 104
            125 -> 22
            126 -> 199
            127 -> 251
            128 -> 126
            129 -> 63
            130 -> 7
            131 -> 8
            132 -> 108
            133 -> 110
            134 -> 255
            135 -> 151
            136 -> 57
            137 -> 115
            138 -> 9
            139 -> 226
            140 -> 50
            141 -> 227
            142 -> 103
            143 -> 4
            144 -> 82
            145 -> 0
            146 -> 18
            147 -> 183
            148 -> 69
            149 -> 233
            150 -> 43
            151 -> 40
            152 -> 242
            153 -> 182
            154 -> 241
            155 -> 41
            156 -> 35
            157 -> 219
            158 -> 112
            159 -> 54
            160 -> 235
            161 -> 157
            162 -> 176
            163 -> 47
            164 -> 211
            165 -> 16
            166 -> 203
            167 -> 80
            168 -> 119
            169 -> 30
            170 -> 196
            171 -> 15
            172 -> 24
            173 -> 38
            174 -> 175
            175 -> 60
            176 -> 228
            177 -> 163
            178 -> 132
            179 -> 62
            180 -> 116
            181 -> 148
            182 -> 3
            183 -> 34
            184 -> 66
            185 -> 155
            186 -> 239
            187 -> 154
            188 -> 67
            189 -> 65
            190 -> 236
            191 -> 42
            192 -> 254
            193 -> 168
            194 -> 39
            195 -> 55
            196 -> 121
            197 -> 156
            198 -> 31
            199 -> 137
            200 -> 84
            201 -> 74
            202 -> 215
            203 -> 133
            204 -> 240
            205 -> 53
            206 -> 197
            207 -> 230
            208 -> 146
            209 -> 222
            210 -> 127
            211 -> 229
            212 -> 48
            213 -> 202
            214 -> 73
            215 -> 10
            216 -> 142
            217 -> 59
            218 -> 231
            219 -> 210
            220 -> 76
            221 -> 234
            222 -> 45
            223 -> 13
            224 -> 21
            225 -> 192
            226 -> 71
            227 -> 113
            228 -> 214
            229 -> 170
            230 -> 100
            231 -> 184
            232 -> 124
            233 -> 204
            234 -> 32
            235 -> 195
            236 -> 85
            237 -> 130
            238 -> 87
            239 -> 217
            240 -> 33
            241 -> 152
            242 -> 17
            243 -> 29
            244 -> 172
            245 -> 179
            246 -> 246
            247 -> 143
            248 -> 70
            249 -> 94
            250 -> 136
            251 -> 117
            252 -> 128
            253 -> 223
            254 -> 72
            else -> 150
          }
          var evenKey = (key and 255) - offset
          if (evenKey < 0) evenKey += 256
          var oddKey = ((65535 and key) ushr 8) - offset
          if (oddKey < 0) oddKey += 256
          for (i in charArray.indices) {
            if (i % 2 == 0) {
              charArray[i] = (evenKey xor charArray[i].code).toChar()
              evenKey =
                (((evenKey ushr 3) or (evenKey shl 5)) xor charArray[i].code) and 255
            } else {
              charArray[i] = (oddKey xor charArray[i].code).toChar()
              oddKey =
                (((oddKey ushr 3) or (oddKey shl 5)) xor charArray[i].code) and 255
            }
          }
          decodedStrings[slot] = String(charArray).intern()
        }
        return decodedStrings[slot]
      }

      // Links call site 11 on first use and invokes it.
      private fun stringSite(first: Any?, second: Any?, third: Long, fourth: Long): String? {
        var linked = CallSiteLinkage.cells[11]
        if (linked == null) {
          linked = try {
            CallSiteLinkage.keep(11, CallSiteLinkage.site(lookupHandle(), MethodHandles.lookup(), "A", stringSiteType()), null)
          } catch (error: LinkageError) {
            CallSiteLinkage.keep(11, null, error)
          }
        }
        try {
          return (linked.get() as CallSite).target.invokeExact(first, second, third, fourth) as String?
        } catch (throwable: Throwable) {
          throw CallSiteLinkage.pass(throwable)
        }
      }

      // Resolves the bootstrap method shared by all call sites.
      private fun lookupHandle(): MethodHandle {
        return (
          (CallSiteLinkage.cells[12]
                    ?: try {
                          CallSiteLinkage.keep(12, MethodHandles.lookup().findStatic(IdeModelBootstrap::class.java, "a", lookupSiteType()), null)
                      } catch (e: ReflectiveOperationException) {
                          CallSiteLinkage.keep(12, null, CallSiteLinkage.failure(e))
                      } catch (e: LinkageError) {
                          CallSiteLinkage.keep(12, null, e)
                      })
                .get() as MethodHandle
        )
      }

      private fun lookupSiteType(): MethodType {
        val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
        return MethodType.methodType(CallSite::class.java, *parameters)
      }

      private fun stringSiteType(): MethodType {
        val parameters =
          arrayOf<Class<*>>(Any::class.java, Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(String::class.java, *parameters)
      }

      // Links call site 13 on first use and invokes it.
      private fun connectionStatesSite(first: Long, second: Long): Array<ConnectionState>? {
        var linked = CallSiteLinkage.cells[13]
        if (linked == null) {
          linked = try {
            CallSiteLinkage.keep(13, CallSiteLinkage.site(lookupHandle(), MethodHandles.lookup(), "A", connectionStatesType()), null)
          } catch (error: LinkageError) {
            CallSiteLinkage.keep(13, null, error)
          }
        }
        try {
          return (linked.get() as CallSite).target.invokeExact(first, second) as Array<ConnectionState>?
        } catch (throwable: Throwable) {
          throw CallSiteLinkage.pass(throwable)
        }
      }

      private fun connectionStatesType(): MethodType {
        val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(Array<ConnectionState>::class.java, *parameters)
      }

      // Links call site 14 on first use and invokes it.
      private fun runtimeExceptionSite(first: Any?, second: Long, third: Long): RuntimeException? {
        var linked = CallSiteLinkage.cells[14]
        if (linked == null) {
          linked = try {
            CallSiteLinkage.keep(14, CallSiteLinkage.site(lookupHandle(), MethodHandles.lookup(), "A", exceptionSiteType()), null)
          } catch (error: LinkageError) {
            CallSiteLinkage.keep(14, null, error)
          }
        }
        try {
          return (linked.get() as CallSite).target.invokeExact(first, second, third) as RuntimeException?
        } catch (throwable: Throwable) {
          throw CallSiteLinkage.pass(throwable)
        }
      }

      private fun exceptionSiteType(): MethodType {
        val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(RuntimeException::class.java, *parameters)
      }

      // Links call site 15 on first use and invokes it.
      private fun secondRuntimeExceptionSite(first: Any?, second: Long, third: Long): RuntimeException? {
        var linked = CallSiteLinkage.cells[15]
        if (linked == null) {
          linked = try {
            CallSiteLinkage.keep(15, CallSiteLinkage.site(lookupHandle(), MethodHandles.lookup(), "A", exceptionSiteType()), null)
          } catch (error: LinkageError) {
            CallSiteLinkage.keep(15, null, error)
          }
        }
        try {
          return (linked.get() as CallSite).target.invokeExact(first, second, third) as RuntimeException?
        } catch (throwable: Throwable) {
          throw CallSiteLinkage.pass(throwable)
        }
      }
    }
  }

}
