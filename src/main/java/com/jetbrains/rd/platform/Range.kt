package com.jetbrains.rd.platform

import com.jetbrains.rd.ide.model.k
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

data class Range (val start: Int, val end: Int) { 
  fun isNormalized(): Boolean {
    val l = 11942307091802L
    // the bootstrap result picks which branch runs
    val s = normalizedToken(-2989615511200746439L, l)
    try {
      var result = start
      if (s != null) result = if (start <= end) 1 else 0
      return (result and 1) != 0
    } catch (e: RuntimeException) {
      try {
        throw normalizedFailure(e, -2989388000479901110L, l)
      } catch (e1: RuntimeException) {
        throw normalizedRethrow(e1, -2989388000479901110L, l)
      }
    }
  }

  fun isValid(): Boolean {
    val l = 89035200334813L
    val s = validToken(578038202127116990L, l)
    try {
      var result = this == invalidRange
      if (s != null) result = !result
      return result
    } catch (e: RuntimeException) {
      throw validFailure(e, 577821213797209293L, l)
    }
  }

  fun shift(offset: Int) = Range(start + offset, end + offset)

  override fun toString(): String {
    val l = 27389969605024L
    return decodeString(963102360 + (-15115).toChar().code, 963102360 + (-13281).toChar().code, l.toInt()) + start +
      decodeString(963102360 + (-15116).toChar().code, -963102360 + -(-8141).toChar().code, l.toInt()) + end + ")"
  }

  override fun hashCode(): Int {
    val l = 17160073181292L
    val hash = start.hashCode()
    hashToken(-309404977992197873L, l)
    val result = hash * 31 + end.hashCode()
    try {
      if (hashTable(-294533173532661397L, l) == null) hashReport("", -309230607319041087L, l)
      return result
    } catch (e: RuntimeException) {
      throw hashFailure(e, -309189041927182468L, l)
    }
  }

  override fun equals(other: Any?): Boolean {
    val l = 44592801438556L
    val s = equalsToken(-2844899638038775233L, l)
    var o: Any? = this
    if (s != null) {
      try {
        if (o === other) return true
      } catch (e: RuntimeException) {
        throw equalsSameRethrow(
          try { throw equalsSameFailure(e, -2844677229458586548L, l) } catch (e2: RuntimeException) { e2 },
          -2844677229458586548L, l)
      }
      o = other
      try {
        if (o !is Range) return false
      } catch (e: RuntimeException) {
        throw equalsTypeRethrow(
          try { throw equalsTypeFailure(e, -2844677229458586548L, l) } catch (e2: RuntimeException) { e2 },
          -2844677229458586548L, l)
      }
    }

    val range = o as Range
    var first = start
    var second = range.start
    if (s != null) {
      try {
        if (first != second) return false
      } catch (e: RuntimeException) {
        throw equalsStartRethrow(
          try { throw equalsStartFailure(e, -2844677229458586548L, l) } catch (e2: RuntimeException) { e2 },
          -2844677229458586548L, l)
      }
      try {
        first = end
        second = range.end
      } catch (e: RuntimeException) {
        throw equalsEndFailure(e, -2844677229458586548L, l)
      }
    }
    try {
      if (first != second) return false
    } catch (e: RuntimeException) {
      throw equalsResultFailure(e, -2844677229458586548L, l)
    }

    return true
  }

  companion object {
    val invalidRange = Range(-1, -1)

    private lateinit var encodedStrings: Array<String?>
    private lateinit var decodedStrings: Array<String?>

    private fun passThrough(e: RuntimeException): RuntimeException = e

    private fun decodeString(key: Int, shift: Int, hash: Int): String {
      var index = ((key xor hash) xor 0x2a2d) and 0xffff
      
      if (decodedStrings[index] == null) {
        val array: CharArray = encodedStrings[index]!!.toCharArray()
        var k1: Int = when (array[0].code and 0xff) {

      0   -> 111
      1   -> 129
      2   -> 59
      3   -> 72
      4   -> 51
      5   -> 71
      6   -> 2
      7   -> 148
      8   -> 48
      9   -> 203
      10   -> 104
      11   -> 124
      12   -> 206
      13   -> 102
      14   -> 69
      15   -> 156
      16   -> 119
      17   -> 1
      18   -> 250
      19   -> 99
      20   -> 239
      21   -> 143
      22   -> 155
      23   -> 182
      24   -> 232
      25   -> 166
      26   -> 231
      27   -> 63
      28   -> 94
      29   -> 31
      30   -> 202
      31   -> 113
      32   -> 96
      33   -> 109
      34   -> 230
      35   -> 187
      36   -> 194
      37   -> 138
      38   -> 181
      39   -> 61
      40   -> 195
      41   -> 172
      42   -> 100
      43   -> 177
      44   -> 162
      45   -> 36
      46   -> 151
      47   -> 114
      48   -> 46
      49   -> 0
      50   -> 92
      51   -> 197
      52   -> 175
      53   -> 66
      54   -> 193
      55   -> 218
      56   -> 3
      57   -> 56
      58   -> 136
      59   -> 53
      60   -> 49
      61   -> 78
      62   -> 238
      63   -> 213
      64   -> 5
      65   -> 97
      66   -> 247
      67   -> 42
      68   -> 208
      69   -> 54
      70   -> 44
      71   -> 210
      72   -> 214
      73   -> 15
      74   -> 204
      75   -> 70
      76   -> 117
      77   -> 192
      78   -> 115
      79   -> 43
      80   -> 240
      81   -> 127
      82   -> 245
      83   -> 251
      84   -> 125
      85   -> 39
      86   -> 146
      87   -> 12
      88   -> 77
      89   -> 47
      90   -> 170
      91   -> 179
      92   -> 142
      93   -> 60
      94   -> 40
      95   -> 220
      96   -> 144
      97   -> 24
      98   -> 201
      99   -> 209
      100  -> 233
      101  -> 19
      102  -> 225
      103  -> 229
      104  -> 21
      105  -> 33
      106  -> 108
      107  -> 215
      108  -> 130
      109  -> 79
      110  -> 82
      111  -> 169
      112  -> 74
      113  -> 29
      114  -> 160
      115  -> 14
      116  -> 120
      117  -> 227
      118  -> 154
      119  -> 105
      120  -> 139
      121  -> 216
      122  -> 228
      123  -> 223
      124  -> 55
      125  -> 161
      126  -> 68
      127  -> 88
      128  -> 135
      129  -> 85
      130  -> 212
      131  -> 122
      132  -> 81
      133  -> 236
      134  -> 149
      135  -> 234
      136  -> 30
      137  -> 107
      138  -> 98
      139  -> 86
      140  -> 176
      141  -> 26
      142  -> 190
      143  -> 50
      144  -> 131
      145  -> 183
      146  -> 35
      147  -> 8
      148  -> 163
      149  -> 11
      150  -> 45
      151  -> 32
      152  -> 180
      153  -> 253
      154  -> 103
      155  -> 52
      156  -> 254
      157  -> 207
      158  -> 62
      159  -> 126
      160  -> 255
      161  -> 34
      162  -> 57
      163  -> 65
      164  -> 184
      165  -> 242
      166  -> 67
      167  -> 10
      168  -> 58
      169  -> 80
      170  -> 116
      171  -> 132
      172  -> 28
      173  -> 20
      174  -> 219
      175  -> 158
      176  -> 91
      177  -> 137
      178  -> 189
      179  -> 37
      180  -> 153
      181  -> 249
      182  -> 168
      183  -> 123
      184  -> 4
      185  -> 89
      186  -> 93
      187  -> 112
      188  -> 121
      189  -> 95
      190  -> 150
      191  -> 191
      192  -> 128
      193  -> 23
      194  -> 133
      195  -> 140
      196  -> 75
      197  -> 237
      198  -> 165
      199  -> 9
      200  -> 13
      201  -> 200
      202  -> 226
      203  -> 87
      204  -> 147
      205  -> 76
      206  -> 38
      207  -> 16
      208  -> 199
      209  -> 22
      210  -> 174
      211  -> 198
      212  -> 185
      213  -> 217
      214  -> 73
      215  -> 64
      216  -> 18
      217  -> 83
      218  -> 152
      219  -> 41
      220  -> 222
      221  -> 17
      222  -> 244
      223  -> 157
      224  -> 188
      225  -> 235
      226  -> 134
      227  -> 173
      228  -> 221
      229  -> 211
      230  -> 101
      231  -> 6
      232  -> 241
      233  -> 186
      234  -> 7
      235  -> 110
      236  -> 243
      237  -> 164
      238  -> 106
      239  -> 84
      240  -> 141
      241  -> 246
      242  -> 252
      243  -> 118
      244  -> 248
      245  -> 27
      246  -> 205
      247  -> 25
      248  -> 178
      249  -> 167
      250  -> 171
      251  -> 145
      252  -> 224
      253  -> 90
      254  -> 196
      else -> 159
        }
        var k2: Int = ((shift xor hash) and 0xff) - k1
        if (k2 < 0) k2 += 0x100
        var k3: Int = (((shift xor hash) and 0xffff) ushr 8) - k1
        if (k3 < 0) k3 += 0x100
        for (i in array.indices) {
          if (i % 2 == 0) {
            array[i] = (array[i].code xor k2).toChar()
            k2 = ((k2 ushr 3) or (k2 shl 5)) xor array[i].code and 0xff
          } else {
            array[i] = (array[i].code xor k3).toChar()
            k3 = ((k3 ushr 3) or (k3 shl 5)) xor array[i].code and 0xff
          }
        }
        decodedStrings[index] = String(array).intern()
      }
      return decodedStrings[index]!!
    }

    // Fills the encoded string table that decodeString reads from.
    init {
      val strings = arrayOfNulls<String>(2)
      var stringIndex = 0
      val input: String = "|3x\u00e9R\u0088\u00d9\u001es\u00ca\u00f2\u00c3\u0006\u00b9Pz\u00e5y4"
      val inputLength = input.length
      var length = 12
      var offset = -1
      while (true) {
        offset++
        val buffer = input.substring(offset, offset + length).toCharArray()
        var x = 0
        do {
          val keySeed = when (x % 7) {
            0 -> 127
            1 -> 63
            2 -> 69
            3 -> 105
            4 -> 24
            5 -> 16
            else -> 1
          }
          buffer[x] = (buffer[x].code xor (67 xor keySeed)).toChar()
          x++
        } while (x < buffer.size)

        strings[stringIndex++] = String(buffer).intern()
        offset += length

        if (offset < inputLength) {
          length = input[offset].code
        } else {
          encodedStrings = strings
          decodedStrings = arrayOfNulls(2)
          break
        }
      }
    }

    private fun normalizedToken(p0: Long, p1: Long): String? {
      var link = Range.Linkage.cells.get(0)
      if (link == null) {
        link = try {
          Range.Linkage.keep(0, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", tokenType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(0, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1) as String?
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun bootstrapHandle(): MethodHandle {
      var link = Range.Linkage.cells.get(1)
      if (link == null) {
        link = try {
          Range.Linkage.keep(1, MethodHandles.lookup().findStatic(k::class.java, "a", bootstrapType()), null)
        } catch (error: ReflectiveOperationException) {
          Range.Linkage.keep(1, null, Range.Linkage.failure(error))
        } catch (error: LinkageError) {
          Range.Linkage.keep(1, null, error)
        }
      }
      return link.get() as MethodHandle
    }

    private fun bootstrapType(): MethodType {
      val parameters = arrayOfNulls<Class<*>>(3)
      parameters[0] = MethodHandles.Lookup::class.java
      parameters[1] = String::class.java
      parameters[2] = MethodType::class.java
      return MethodType.methodType(CallSite::class.java, parameters)
    }

    private fun tokenType(): MethodType {
      val parameters = arrayOfNulls<Class<*>>(2)
      parameters[0] = java.lang.Long.TYPE
      parameters[1] = java.lang.Long.TYPE
      return MethodType.methodType(String::class.java, parameters)
    }

    private fun normalizedFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(2)
      if (link == null) {
        link = try {
          Range.Linkage.keep(2, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(2, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun failureType(): MethodType {
      val parameters = arrayOfNulls<Class<*>>(3)
      parameters[0] = Any::class.java
      parameters[1] = java.lang.Long.TYPE
      parameters[2] = java.lang.Long.TYPE
      return MethodType.methodType(RuntimeException::class.java, parameters)
    }

    private fun normalizedRethrow(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(3)
      if (link == null) {
        link = try {
          Range.Linkage.keep(3, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(3, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun validToken(p0: Long, p1: Long): String? {
      var link = Range.Linkage.cells.get(4)
      if (link == null) {
        link = try {
          Range.Linkage.keep(4, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", tokenType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(4, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1) as String?
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun validFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(5)
      if (link == null) {
        link = try {
          Range.Linkage.keep(5, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(5, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun hashToken(p0: Long, p1: Long): String? {
      var link = Range.Linkage.cells.get(10)
      if (link == null) {
        link = try {
          Range.Linkage.keep(10, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", tokenType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(10, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1) as String?
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun hashTable(p0: Long, p1: Long): Array<String>? {
      var link = Range.Linkage.cells.get(11)
      if (link == null) {
        link = try {
          Range.Linkage.keep(11, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", tableType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(11, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1) as Array<String>?
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun tableType(): MethodType {
      val parameters = arrayOfNulls<Class<*>>(2)
      parameters[0] = java.lang.Long.TYPE
      parameters[1] = java.lang.Long.TYPE
      return MethodType.methodType(Array<String>::class.java, parameters)
    }

    private fun hashReport(p0: Any?, p1: Long, p2: Long) {
      var link = Range.Linkage.cells.get(12)
      if (link == null) {
        link = try {
          Range.Linkage.keep(12, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", reportType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(12, null, error)
        }
      }
      try {
        (link.get() as CallSite).target.invokeExact(p0, p1, p2)
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun reportType(): MethodType {
      val parameters = arrayOfNulls<Class<*>>(3)
      parameters[0] = Any::class.java
      parameters[1] = java.lang.Long.TYPE
      parameters[2] = java.lang.Long.TYPE
      return MethodType.methodType(java.lang.Void.TYPE, parameters)
    }

    private fun hashFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(13)
      if (link == null) {
        link = try {
          Range.Linkage.keep(13, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(13, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsToken(p0: Long, p1: Long): String? {
      var link = Range.Linkage.cells.get(14)
      if (link == null) {
        link = try {
          Range.Linkage.keep(14, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", tokenType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(14, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1) as String?
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsSameFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(15)
      if (link == null) {
        link = try {
          Range.Linkage.keep(15, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(15, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsSameRethrow(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(16)
      if (link == null) {
        link = try {
          Range.Linkage.keep(16, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(16, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsTypeFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(17)
      if (link == null) {
        link = try {
          Range.Linkage.keep(17, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(17, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsTypeRethrow(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(18)
      if (link == null) {
        link = try {
          Range.Linkage.keep(18, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(18, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsStartFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(19)
      if (link == null) {
        link = try {
          Range.Linkage.keep(19, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(19, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsStartRethrow(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(20)
      if (link == null) {
        link = try {
          Range.Linkage.keep(20, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(20, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsEndFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(21)
      if (link == null) {
        link = try {
          Range.Linkage.keep(21, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(21, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }

    private fun equalsResultFailure(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var link = Range.Linkage.cells.get(22)
      if (link == null) {
        link = try {
          Range.Linkage.keep(22, Range.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
        } catch (error: LinkageError) {
          Range.Linkage.keep(22, null, error)
        }
      }
      try {
        return (link.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (throwable: Throwable) {
        throw Range.Linkage.pass<RuntimeException>(throwable)
      }
    }
  }

  private class Linkage constructor(val value: Any?, val error: LinkageError?) { 
    companion object {
      val cells: AtomicReferenceArray<Linkage> = AtomicReferenceArray(23)
      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          val site = bootstrap.invokeWithArguments(*arguments)
          if (site !is CallSite) throw ClassCastException()
          if (site.target.type() != arguments[2]) throw WrongMethodTypeException()
          return site
        } catch (error: Error) {
          throw error
        } catch (throwable: Throwable) {
          throw BootstrapMethodError(throwable)
        }
      }

      fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) !== MethodHandles.Lookup::class.java) throw BootstrapMethodError()
          return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        } catch (error: Error) {
          throw error
        } catch (throwable: Throwable) {
          throw BootstrapMethodError(throwable)
        }
      }

      fun failure(failure: ReflectiveOperationException): LinkageError {
        if (failure.cause is LinkageError) return failure.cause as LinkageError
        var error: LinkageError = IncompatibleClassChangeError(failure.message)
        if (failure is IllegalAccessException) error = IllegalAccessError(failure.message)
        if (failure is NoSuchMethodException) error = NoSuchMethodError(failure.message)
        if (failure is NoSuchFieldException) error = NoSuchFieldError(failure.message)
        error.initCause(failure.cause ?: failure)
        return error
      }

      fun <E : Throwable> pass(error: Throwable): RuntimeException {
        throw error as E
      }
    }

    fun get(): Any? {
      if (error != null) throw error
      return value
    }
  }
}
