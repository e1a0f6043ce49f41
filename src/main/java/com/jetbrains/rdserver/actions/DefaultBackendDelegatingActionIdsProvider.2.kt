package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.BootstrapHost
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {
  companion object {

    private val encryptedStrings: Array<out String>
    private val decodedStrings: Array<String?>

  // Decodes the string picked by slot and mask once, using key and mask, and caches the interned result.
  private fun decodeString(slot: Int, key: Int, mask: Int): String? {
    val j = slot xor mask xor 0x1888 and 0xffff
    if (decodedStrings[j] == null) {
      val en = encryptedStrings[j]
      val cp = en.toCharArray()
      var key0 = cp[0].code.toInt() and 0xff
      when (key0) {
        0 -> key0 = 131
        1 -> key0 = 244
        2 -> key0 = 113
        3 -> key0 = 24
        4 -> key0 = 191
        5 -> key0 = 4
        6 -> key0 = 246
        7 -> key0 = 194
        8 -> key0 = 89
        9 -> key0 = 40
        10 -> key0 = 125
        11 -> key0 = 84
        12 -> key0 = 202
        13 -> key0 = 58
        14 -> key0 = 60
        15 -> key0 = 176
        16 -> key0 = 226
        17 -> key0 = 14
        18 -> key0 = 0
        19 -> key0 = 20
        20 -> key0 = 78
        21 -> key0 = 216
        22 -> key0 = 118
        23 -> key0 = 203
        24 -> key0 = 197
        25 -> key0 = 236
        26 -> key0 = 33
        27 -> key0 = 151
        28 -> key0 = 71
        29 -> key0 = 97
        30 -> key0 = 220
        31 -> key0 = 37
        32 -> key0 = 159
        33 -> key0 = 129
        34 -> key0 = 25
        35 -> key0 = 254
        36 -> key0 = 189
        37 -> key0 = 13
        38 -> key0 = 106
        39 -> key0 = 172
        40 -> key0 = 69
        41 -> key0 = 73
        42 -> key0 = 64
        43 -> key0 = 85
        44 -> key0 = 94
        45 -> key0 = 133
        46 -> key0 = 184
        47 -> key0 = 225
        48 -> key0 = 74
        49 -> key0 = 249
        50 -> key0 = 153
        51 -> key0 = 238
        52 -> key0 = 18
        53 -> key0 = 160
        54 -> key0 = 135
        55 -> key0 = 3
        56 -> key0 = 255
        57 -> key0 = 142
        58 -> key0 = 149
        59 -> key0 = 174
        60 -> key0 = 31
        61 -> key0 = 26
        62 -> key0 = 116
        63 -> key0 = 211
        64 -> key0 = 55
        65 -> key0 = 188
        66 -> key0 = 136
        67 -> key0 = 75
        68 -> key0 = 217
        69 -> key0 = 168
        70 -> key0 = 137
        71 -> key0 = 242
        72 -> key0 = 28
        73 -> key0 = 192
        74 -> key0 = 126
        75 -> key0 = 70
        76 -> key0 = 93
        77 -> key0 = 72
        78 -> key0 = 250
        79 -> key0 = 19
        80 -> key0 = 83
        81 -> key0 = 53
        82 -> key0 = 35
        83 -> key0 = 59
        84 -> key0 = 247
        85 -> key0 = 62
        86 -> key0 = 171
        87 -> key0 = 204
        88 -> key0 = 76
        89 -> key0 = 209
        90 -> key0 = 124
        91 -> key0 = 66
        92 -> key0 = 245
        93 -> key0 = 150
        94 -> key0 = 120
        95 -> key0 = 163
        96 -> key0 = 230
        97 -> key0 = 57
        98 -> key0 = 54
        99 -> key0 = 167
        100 -> key0 = 5
        101 -> key0 = 162
        102 -> key0 = 232
        103 -> key0 = 87
        104 -> key0 = 141
        105 -> key0 = 173
        106 -> key0 = 243
        107 -> key0 = 36
        108 -> key0 = 103
        109 -> key0 = 180
        110 -> key0 = 251
        111 -> key0 = 27
        112 -> key0 = 252
        113 -> key0 = 210
        114 -> key0 = 134
        115 -> key0 = 23
        116 -> key0 = 39
        117 -> key0 = 178
        118 -> key0 = 215
        119 -> key0 = 30
        120 -> key0 = 47
        121 -> key0 = 45
        122 -> key0 = 15
        123 -> key0 = 105
        124 -> key0 = 61
        125 -> key0 = 8
        126 -> key0 = 140
        127 -> key0 = 110
        128 -> key0 = 154
        129 -> key0 = 22
        130 -> key0 = 222
        131 -> key0 = 112
        132 -> key0 = 152
        133 -> key0 = 68
        134 -> key0 = 158
        135 -> key0 = 169
        136 -> key0 = 48
        137 -> key0 = 114
        138 -> key0 = 183
        139 -> key0 = 42
        140 -> key0 = 166
        141 -> key0 = 161
        142 -> key0 = 41
        143 -> key0 = 101
        144 -> key0 = 213
        145 -> key0 = 92
        146 -> key0 = 10
        147 -> key0 = 34
        148 -> key0 = 99
        149 -> key0 = 224
        150 -> key0 = 119
        151 -> key0 = 165
        152 -> key0 = 186
        153 -> key0 = 130
        154 -> key0 = 81
        155 -> key0 = 17
        156 -> key0 = 80
        157 -> key0 = 164
        158 -> key0 = 240
        159 -> key0 = 190
        160 -> key0 = 155
        161 -> key0 = 128
        162 -> key0 = 104
        163 -> key0 = 50
        164 -> key0 = 228
        165 -> key0 = 223
        166 -> key0 = 77
        167 -> key0 = 46
        168 -> key0 = 9
        169 -> key0 = 227
        170 -> key0 = 235
        171 -> key0 = 231
        172 -> key0 = 143
        173 -> key0 = 148
        174 -> key0 = 21
        175 -> key0 = 44
        176 -> key0 = 88
        177 -> key0 = 196
        178 -> key0 = 11
        179 -> key0 = 115
        180 -> key0 = 207
        181 -> key0 = 98
        182 -> key0 = 218
        183 -> key0 = 239
        184 -> key0 = 127
        185 -> key0 = 138
        186 -> key0 = 233
        187 -> key0 = 7
        188 -> key0 = 121
        189 -> key0 = 1
        190 -> key0 = 56
        191 -> key0 = 170
        192 -> key0 = 175
        193 -> key0 = 51
        194 -> key0 = 195
        195 -> key0 = 90
        196 -> key0 = 199
        197 -> key0 = 198
        198 -> key0 = 107
        199 -> key0 = 221
        200 -> key0 = 91
        201 -> key0 = 86
        202 -> key0 = 132
        203 -> key0 = 208
        204 -> key0 = 52
        205 -> key0 = 185
        206 -> key0 = 177
        207 -> key0 = 12
        208 -> key0 = 157
        209 -> key0 = 237
        210 -> key0 = 67
        211 -> key0 = 234
        212 -> key0 = 29
        213 -> key0 = 200
        214 -> key0 = 219
        215 -> key0 = 212
        216 -> key0 = 123
        217 -> key0 = 109
        218 -> key0 = 63
        219 -> key0 = 147
        220 -> key0 = 102
        221 -> key0 = 193
        222 -> key0 = 43
        223 -> key0 = 108
        224 -> key0 = 229
        225 -> key0 = 49
        226 -> key0 = 96
        227 -> key0 = 214
        228 -> key0 = 100
        229 -> key0 = 38
        230 -> key0 = 95
        231 -> key0 = 206
        232 -> key0 = 182
        233 -> key0 = 145
        234 -> key0 = 179
        235 -> key0 = 6
        236 -> key0 = 16
        237 -> key0 = 187
        238 -> key0 = 139
        239 -> key0 = 241
        240 -> key0 = 65
        241 -> key0 = 2
        242 -> key0 = 201
        243 -> key0 = 146
        244 -> key0 = 205
        245 -> key0 = 79
        246 -> key0 = 181
        247 -> key0 = 111
        248 -> key0 = 122
        249 -> key0 = 253
        250 -> key0 = 156
        251 -> key0 = 144
        252 -> key0 = 82
        253 -> key0 = 248
        254 -> key0 = 32
        else -> key0 = 117
      }
      val k0 = key0
      var k1 = (key xor mask and 0xff) - k0

      if (k1 < 0) k1 += 256
      var k2 = (key xor mask and 0xffff ushr 8) - k0
      if (k2 < 0) k2 += 256
      for (i in cp.indices) {
        if (i % 2 == 0) {
          cp[i] = (cp[i].code.toInt() xor k1).toChar()
          k1 = k1 ushr 3 or (k1 shl 5) xor cp[i].code.toInt() and 0xff
        } else {
          cp[i] = (cp[i].code.toInt() xor k2).toChar()
          k2 = k2 ushr 3 or (k2 shl 5) xor cp[i].code.toInt() and 0xff
        }
      }
      decodedStrings[j] = String(cp).intern()
    }
    return decodedStrings[j]
  }

  // Links call site 0 through the bootstrap handle on first use, then invokes it.
  private fun linkedException0(argument: Any?, first: Long, second: Long): RuntimeException {
    var linked = CallSiteLink.cells.get(0)
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(0, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(0, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(argument, first, second) as RuntimeException
    } catch (thrown: Throwable) {
      throw CallSiteLink.pass(thrown)
    }
  }

  // Resolves the static bootstrap method once and caches the handle or the failure.
  private fun linkedHandle(): MethodHandle {
    var linked = CallSiteLink.cells.get(1)
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(BootstrapHost::class.java, "a", linkedHandleType()), null)
      } catch (error: ReflectiveOperationException) {
        linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error))
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle
  }

  private fun linkedHandleType(): MethodType {
    return MethodType.methodType(
      CallSite::class.java, MethodHandles.Lookup::class.java,
      String::class.java, MethodType::class.java
    )
  }

  private fun linkedExceptionType(): MethodType {
    return MethodType.methodType(
      RuntimeException::class.java, Any::class.java,
      Long::class.javaPrimitiveType, Long::class.javaPrimitiveType
    )
  }

  private fun linkedInts(first: Long, second: Long): IntArray {
    var linked = CallSiteLink.cells.get(2)
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(2, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedIntsType()), null)
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(2, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(first, second) as IntArray
    } catch (thrown: Throwable) {
      throw CallSiteLink.pass(thrown)
    }
  }

  private fun linkedIntsType(): MethodType {
    return MethodType.methodType(
      IntArray::class.java, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType
    )
  }

  private fun linkedException2(argument: Any?, first: Long, second: Long): RuntimeException {
    var linked = CallSiteLink.cells.get(3)
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(3, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(3, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(argument, first, second) as RuntimeException
    } catch (thrown: Throwable) {
      throw CallSiteLink.pass(thrown)
    }
  }

  private fun linkedException3(argument: Any?, first: Long, second: Long): RuntimeException {
    var linked = CallSiteLink.cells.get(4)
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(4, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(4, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(argument, first, second) as RuntimeException
    } catch (thrown: Throwable) {
      throw CallSiteLink.pass(thrown)
    }
  }

  private fun linkedException4(argument: Any?, first: Long, second: Long): RuntimeException {
    var linked = CallSiteLink.cells.get(5)
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(5, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(5, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(argument, first, second) as RuntimeException
    } catch (thrown: Throwable) {
      throw CallSiteLink.pass(thrown)
    }
  }
  }
}
