package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.actions.isSingleFirstLetter
import com.jetbrains.rd.actions.isUpperLetter
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.AddToGroupRuleModel
import com.jetbrains.rd.ide.model.BootstrapHost
import com.jetbrains.rd.platform.codeWithMe.debugger.CommonDebuggerHost
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.util.Logger
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.trace
import com.jetbrains.rdserver.core.RemoteProjectSession
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.KeyStroke

class DefaultBackendDelegatingActionIdsProvider : BackendDelegatingActionIdsProvider {
  companion object {
    private val logger: Logger = getLogger<DefaultBackendDelegatingActionIdsProvider>()

    /**
     * An empty map here makes getHintParentGroupIds return no hints for any session.
     */
    private val PARENT_GROUP_HINTS: Map<String, List<AddToGroupRuleModel>> = emptyMap()

    /**
     * Strategies listed here decide getCallStrategy. Only the backend kinds also add the id to
     * getActionIds.
     */
    private val ACTION_TO_STRATEGY: Map<String, ActionCallStrategyKind> = mapOf(
      "Terminal.NewTab" to ActionCallStrategyKind.Backend,
      "CodeWithMe.CollectZippedLogs" to ActionCallStrategyKind.Frontend)

    /**
     * An empty map here means getEditorActionWithImmediateResultIds returns an empty set and adds
     * no requirements.
     */
    private val EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS: Map<String, AccessRequirements.Listed> = emptyMap()

    private val ACTION_IDS: Map<String, AccessRequirements> = mapOf(
      "Terminal.NewTab" to AccessRequirements.Listed(TerminalAccessLevel.FullAccess))

    /**
     * This id also contains a substring from BLACK_LISTED_SUBSTRINGS, so either rule alone rejects
     * it.
     */
    private val BLACK_LISTED_ACTION_IDS: Set<String> = setOf("CWMHostShowPopupAction")

    /**
     * These ids are rejected by isBlackListed but still carry access requirements.
     */
    private val WEAK_BLACK_LISTED_ACTION_IDS: Map<String, AccessRequirements.Listed> = mapOf(
      "CodeWithMe.CollectZippedLogs" to AccessRequirements.Listed(FileAccessLevel.FullAccess))

    private val BLACK_LISTED_SUBSTRINGS: Set<String> = setOf("CWMHost")

    /**
     * Used only while CommonDebuggerHost.useBeControls is true.
     */
    private val DEBUGGER_WHITE_LISTED_IDS: Map<String, AccessRequirements.Listed> = emptyMap()

    // maps a shortcut to the only action that may still use it
    private val BLACK_LISTED_SHORTCUTS: Map<Shortcut, String> = mapOf(
      KeyboardShortcut(KeyStroke.getKeyStroke("ctrl shift T"), null) to "Terminal.NewTab")

    /**
     * The generic return type keeps the caller's exact exception type when the value is thrown or
     * returned.
     */
    private fun <T : RuntimeException> passThrough(t: T): T = t

    private val encryptedStrings: Array<out String> = arrayOf("-", "-", "-", "-", "\u00071\u00fd@*\"\u00e7", "\u00f4\u00f2\u00c9:F\u000f\u0087c\u00d6N\u00b0(\u00845\u00e88\u00ee\u00cf\u00c2\u00b1\u0017\u00b4\u00c4\u00d5\u00f7\u000c\u00ce\u00f9G\u00cb", "w\u00d30;\u00fe\u00c5\u00d0\u00d2q\u00d8\u0008Xn\u00bd\u00fd\u00cf!\u000d", "lyGd\u0089z\u00f3\u00dc]\u00acJ\u00e4\"\u001eb\u0080#\u00a6T\u00ac\u0014\u000f\u001f\u00baK\u000d\u00062\u0092e\u00cc")
    /**
     * One entry per encrypted string, indexed the same way. A null entry means the slot has not
     * been decoded yet.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(8)

  // Decodes the string picked by slot and mask once, using key and mask, and caches the interned result.
  private fun decodeString(slot: Int, key: Int, mask: Int): String? {
    // Kotlin infix xor and `and` share one precedence and group left to right, so this reads
    // ((slot xor mask) xor 0x1888) and 0xffff. The result must fall in 0..7, or the array access
    // throws.
    val j = slot xor mask xor 0x1888 and 0xffff
    // The cache is keyed by j alone. Once a slot is filled, later calls return it no matter what
    // key or mask they pass. Two threads may decode the same slot at once; each works on its own
    // char array.
    if (decodedStrings[j] == null) {
      val en = encryptedStrings[j]
      val cp = en.toCharArray()
      // Only the low byte of the first char picks the starting value through the table. An empty
      // string would throw here.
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
      // Bits 0..7 of key xor mask feed k1, and bits 8..15 feed k2. Each has k0 subtracted and is
      // wrapped back into 0..255. Example: a low byte of 16 with k0 = 200 gives 16 - 200 = -184,
      // then -184 + 256 = 72.
      var k1 = (key xor mask and 0xff) - k0

      if (k1 < 0) k1 += 256
      var k2 = (key xor mask and 0xffff ushr 8) - k0
      if (k2 < 0) k2 += 256
      // Even positions use k1 and odd positions use k2. The first char is transformed too, even
      // though it also chose k0.
      for (i in cp.indices) {
        if (i % 2 == 0) {
          cp[i] = (cp[i].code.toInt() xor k1).toChar()
          // This reads (((k1 ushr 3) or (k1 shl 5)) xor cp[i]) and 0xff. It is an 8-bit rotate
          // right by 3, mixed with the char just produced. Each char therefore depends on every
          // earlier char of the same parity.
          k1 = k1 ushr 3 or (k1 shl 5) xor cp[i].code.toInt() and 0xff
        } else {
          cp[i] = (cp[i].code.toInt() xor k2).toChar()
          k2 = k2 ushr 3 or (k2 shl 5) xor cp[i].code.toInt() and 0xff
        }
      }
      // Interning makes results from racing threads, and equal strings elsewhere, share one
      // instance.
      decodedStrings[j] = String(cp).intern()
    }
    return decodedStrings[j]
  }

  // Links call site 0 through the bootstrap handle on first use, then invokes it.
  private fun linkedException0(argument: Any?, first: Long, second: Long): RuntimeException {
    var linked = CallSiteLink.cells.get(0)
    if (linked == null) {
      try {
        // A failure inside linkedHandle() also surfaces as a LinkageError from get() and is caught
        // below. Cell 0 then stores that error, so a failed handle lookup poisons every call site
        // that depends on it.
        linked = CallSiteLink.keep(0, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(0, null, error)
      }
    }
    try {
      // The static types of the arguments (Any?, Long, Long) and the cast to RuntimeException make
      // up the invokeExact descriptor. It must match linkedExceptionType() exactly, or the call
      // throws WrongMethodTypeException.
      return (linked.get() as CallSite).target.invokeExact(argument, first, second) as RuntimeException
    } catch (thrown: Throwable) {
      // pass rethrows unchanged, so exceptions from the target reach the caller as they were
      // thrown.
      throw CallSiteLink.pass(thrown)
    }
  }

  // Resolves the static bootstrap method once and caches the handle or the failure.
  private fun linkedHandle(): MethodHandle {
    // Cell 1 caches the resolved bootstrap handle or the failure to find it.
    var linked = CallSiteLink.cells.get(1)
    if (linked == null) {
      try {
        // The handle type is the usual bootstrap shape, (Lookup, String, MethodType) returning
        // CallSite. Every call-site cell links through this one handle.
        linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(BootstrapHost::class.java, "a", linkedHandleType()), null)
      } catch (error: ReflectiveOperationException) {
        // Reflective failures are converted to a LinkageError so that this cell and its callers
        // deal with a single error type.
        linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error))
      } catch (error: LinkageError) {
        linked = CallSiteLink.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle
  }

  /**
   * (Lookup, String, MethodType) returning CallSite. findStatic must find exactly this signature.
   */
  private fun linkedHandleType(): MethodType {
    return MethodType.methodType(
      CallSite::class.java, MethodHandles.Lookup::class.java,
      String::class.java, MethodType::class.java
    )
  }

  /**
   * (Object, long, long) returning RuntimeException. The Long parameters must be primitive for
   * invokeExact to match.
   */
  private fun linkedExceptionType(): MethodType {
    return MethodType.methodType(
      RuntimeException::class.java, Any::class.java,
      Long::class.javaPrimitiveType, Long::class.javaPrimitiveType
    )
  }

  /**
   * Same linking pattern as the exception sites, but in cell 2 and with the (long, long) returning
   * int[] type.
   */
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

  /**
   * Two primitive longs returning int[]. Call sites must pass Long arguments and cast to IntArray
   * to match.
   */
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

      /**
       * Cell 6, int[] type. It links once and then reuses the stored call site or error.
       */
      private fun intsFromCell6(first: Long, second: Long): IntArray {
        var link = CallSiteLink.cells.get(6)
        if (link == null) {
          link = try {
            CallSiteLink.keep(6, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedIntsType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(6, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(first, second) as IntArray
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      /**
       * Cell 7, RuntimeException type. It links and fails the same way as the other exception
       * sites.
       */
      private fun exceptionFromCell7(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(7)
        if (link == null) {
          link = try {
            CallSiteLink.keep(7, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(7, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell8(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(8)
        if (link == null) {
          link = try {
            CallSiteLink.keep(8, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(8, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell9(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(9)
        if (link == null) {
          link = try {
            CallSiteLink.keep(9, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(9, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell10(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(10)
        if (link == null) {
          link = try {
            CallSiteLink.keep(10, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(10, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell11(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(11)
        if (link == null) {
          link = try {
            CallSiteLink.keep(11, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(11, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell12(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(12)
        if (link == null) {
          link = try {
            CallSiteLink.keep(12, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(12, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun intsFromCell13(first: Long, second: Long): IntArray {
        var link = CallSiteLink.cells.get(13)
        if (link == null) {
          link = try {
            CallSiteLink.keep(13, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedIntsType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(13, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(first, second) as IntArray
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell14(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(14)
        if (link == null) {
          link = try {
            CallSiteLink.keep(14, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(14, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell15(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(15)
        if (link == null) {
          link = try {
            CallSiteLink.keep(15, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(15, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell16(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(16)
        if (link == null) {
          link = try {
            CallSiteLink.keep(16, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(16, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell17(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(17)
        if (link == null) {
          link = try {
            CallSiteLink.keep(17, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(17, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell18(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(18)
        if (link == null) {
          link = try {
            CallSiteLink.keep(18, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(18, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell19(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(19)
        if (link == null) {
          link = try {
            CallSiteLink.keep(19, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(19, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell20(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(20)
        if (link == null) {
          link = try {
            CallSiteLink.keep(20, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(20, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell21(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(21)
        if (link == null) {
          link = try {
            CallSiteLink.keep(21, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(21, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell22(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(22)
        if (link == null) {
          link = try {
            CallSiteLink.keep(22, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(22, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell23(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(23)
        if (link == null) {
          link = try {
            CallSiteLink.keep(23, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(23, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell24(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(24)
        if (link == null) {
          link = try {
            CallSiteLink.keep(24, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(24, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun intsFromCell25(first: Long, second: Long): IntArray {
        var link = CallSiteLink.cells.get(25)
        if (link == null) {
          link = try {
            CallSiteLink.keep(25, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedIntsType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(25, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(first, second) as IntArray
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell26(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(26)
        if (link == null) {
          link = try {
            CallSiteLink.keep(26, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(26, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell27(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(27)
        if (link == null) {
          link = try {
            CallSiteLink.keep(27, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(27, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell28(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(28)
        if (link == null) {
          link = try {
            CallSiteLink.keep(28, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(28, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell29(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(29)
        if (link == null) {
          link = try {
            CallSiteLink.keep(29, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(29, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell30(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(30)
        if (link == null) {
          link = try {
            CallSiteLink.keep(30, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(30, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }

      private fun exceptionFromCell31(subject: Any?, first: Long, second: Long): RuntimeException {
        var link = CallSiteLink.cells.get(31)
        if (link == null) {
          link = try {
            CallSiteLink.keep(31, CallSiteLink.site(linkedHandle(), MethodHandles.lookup(), "A", linkedExceptionType()), null)
          }
          catch (failure: LinkageError) {
            CallSiteLink.keep(31, null, failure)
          }
        }
        return try {
          (link.get() as CallSite).target.invokeExact(subject, first, second) as RuntimeException
        }
        catch (failure: Throwable) {
          CallSiteLink.pass(failure)
        }
      }
  }

  /**
   * The getter reads useBeControls on every access, so a change to that flag shows up on the next
   * call without rebuilding anything.
   */
  private val conditionallyWhiteListedIds: Map<String, AccessRequirements>
    get() {
      return if (CommonDebuggerHost.useBeControls)
        DEBUGGER_WHITE_LISTED_IDS
      else
        emptyMap()
    }

  override fun getHintParentGroupIds(session: RemoteProjectSession): Map<String, Collection<AddToGroupRuleModel>> {
    return PARENT_GROUP_HINTS
  }

  override fun getEditorActionWithImmediateResultIds(session: RemoteProjectSession): Set<String> {
    return EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS.keys
  }

  /**
   * Set addition removes duplicates. With the current tables "Terminal.NewTab" is in both
   * ACTION_IDS and the Backend strategies but appears once. "CodeWithMe.CollectZippedLogs" is left
   * out because its strategy is Frontend.
   */
  override fun getActionIds(session: RemoteProjectSession): Set<String> {
    val backendDelegatedActionIds = ACTION_IDS.keys
    val conditionalBackendDelegatedActionIds = conditionallyWhiteListedIds.keys
    // Only the Backend and BackendWhenAvailableByHint strategies count as backend-delegated. Any
    // other kind is dropped.
    val backendDelegatedActionIdsByHints = ACTION_TO_STRATEGY
      .filter { (_, value) ->
        value == ActionCallStrategyKind.Backend || value == ActionCallStrategyKind.BackendWhenAvailableByHint
      }
      .keys

    return backendDelegatedActionIds + conditionalBackendDelegatedActionIds + backendDelegatedActionIdsByHints
  }

  /**
   * Maps are checked in a fixed order and the first hit wins. An id present in several maps gets
   * the ACTION_IDS entry. An id in none of them yields null.
   */
  override fun getAccessRequirements(actionId: String, session: RemoteProjectSession): AccessRequirements? {
    ACTION_IDS[actionId]?.let { return it }
    conditionallyWhiteListedIds[actionId]?.let { return it }
    EDITOR_ACTION_WITH_IMMEDIATE_RESULT_IDS[actionId]?.let { return it }
    // This lookup comes last, so a weak-blacklisted id only gets these requirements when no other
    // map has an entry for it.
    return WEAK_BLACK_LISTED_ACTION_IDS[actionId]
  }

  override fun getCallStrategy(actionId: String, session: RemoteProjectSession): ActionCallStrategyKind? {
    return ACTION_TO_STRATEGY[actionId]
  }

  override fun isBlackListed(actionId: String, session: RemoteProjectSession): Boolean {
    val blackListed = BLACK_LISTED_ACTION_IDS.contains(actionId)
    // Weak-blacklisted ids count as blacklisted here, even though getAccessRequirements still
    // returns requirements for them.
    val weakBlackListed = WEAK_BLACK_LISTED_ACTION_IDS.containsKey(actionId)
    // The match is a case-sensitive substring test. Any id containing one of these substrings is
    // rejected even if it appears in no other list.
    val containsBlackListedSubstring = BLACK_LISTED_SUBSTRINGS.any { actionId.contains(it) }
    val result = blackListed || weakBlackListed || containsBlackListedSubstring
    // The trace runs only for rejected ids. It records all three flags, so the log shows which
    // rule or rules matched.
    if (result) {
      logger.trace {
        // The four decoded pieces are joined in a fixed order: actionId, blackListed,
        // weakBlackListed, containsBlackListedSubstring.
        decodeString(1372958250 + 12911, 1372958250 + 15859, 72723759233045L.toInt()) + actionId +
                decodeString(1372958250 + 12910, 1372958250 - 7542, 72723759233045L.toInt()) + blackListed +
                decodeString(1372958250 + 12913, 1372958250 + 15170, 72723759233045L.toInt()) + weakBlackListed +
                decodeString(1372958250 + 12912, -1372958250 - 6436, 72723759233045L.toInt()) + containsBlackListedSubstring
      }
    }
    return result
  }

  /**
   * Shortcuts that fail isUpperLetter or isSingleFirstLetter are rejected for every action, before
   * the table is consulted.
   */
  override fun isBlackListed(actionId: String, shortcut: Shortcut, session: RemoteProjectSession): Boolean {
    if (isUpperLetter(shortcut)) {
      return true
    }
    if (isSingleFirstLetter(shortcut)) {
      return true
    }

    // A shortcut missing from the table is allowed for every action. A listed one is rejected for
    // all actions except the one it maps to. For example, ctrl shift T is allowed only for
    // "Terminal.NewTab".
    val exceptForActionId = BLACK_LISTED_SHORTCUTS[shortcut] ?: return false
    return actionId != exceptForActionId
  }

    // Holds either a linked call site or the linkage error for one cache cell.
    private class CallSiteLink(val value: Any?, val error: LinkageError?) {
      companion object {
        /**
         * There are 32 cells, indexed 0..31. Each linking method owns exactly one index. Cell 1
         * holds a MethodHandle while the others hold call sites, so sharing an index between
         * methods would make a cast in get()'s caller fail.
         */
        val cells = AtomicReferenceArray<CallSiteLink>(32)

        fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLink {
          // Only the first writer for a cell wins. A thread that loses the race drops its own link
          // or error and returns the one already stored, so every caller of a cell sees the same
          // outcome. The outcome is permanent: a cell that stored an error is never linked again.
          cells.compareAndSet(cell, null, CallSiteLink(value, error))
          return cells.get(cell)
        }

        /**
         * The arguments are lookup, name and type, in that order. The result is guaranteed to be a
         * CallSite whose target has exactly the requested type.
         */
        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
          try {
            val made = bootstrap.invokeWithArguments(*arguments)
            if (made !is CallSite) {
              throw ClassCastException()
            }
            // invokeExact needs the target type to equal the call's type exactly, so a mismatch is
            // rejected here at link time instead of at each call. arguments[2] must be the
            // MethodType; callers pass lookup, name, type in that order.
            if (made.target.type() != arguments[2]) {
              throw WrongMethodTypeException()
            }
            return made
          }
          catch (error: Error) {
            throw error
          }
          catch (failure: Throwable) {
            throw BootstrapMethodError(failure)
          }
        }

        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
          try {
            // A bootstrap method must take at least two parameters, with Lookup first. Anything
            // else is rejected before it is invoked.
            if (bootstrap.type().parameterCount() < 2
                || bootstrap.type().parameterType(0) !== MethodHandles.Lookup::class.java) {
              throw BootstrapMethodError()
            }
            // arguments[2] must be a Class. The identity handle casts the bootstrap result to that
            // class and throws if it does not fit.
            return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
          }
          catch (error: Error) {
            throw error
          }
          catch (failure: Throwable) {
            throw BootstrapMethodError(failure)
          }
        }

        /**
         * If the reflective failure already wraps a LinkageError, that error is returned as is.
         * Otherwise the failure is mapped to the matching LinkageError subtype, with
         * IncompatibleClassChangeError as the default.
         */
        fun failure(failure: ReflectiveOperationException): LinkageError {
          val cause = failure.cause
          if (cause is LinkageError) {
            return cause
          }
          // Only one of the three later checks can match, so their order does not affect the
          // result.
          var error = IncompatibleClassChangeError(failure.message)
          if (failure is IllegalAccessException) error = IllegalAccessError(failure.message)
          if (failure is NoSuchMethodException) error = NoSuchMethodError(failure.message)
          if (failure is NoSuchFieldException) error = NoSuchFieldError(failure.message)
          // The cause is the original cause when there is one, otherwise the reflective exception
          // itself, so the stack trace stays reachable.
          error.initCause(failure.cause ?: failure)
          return error
        }

        // Rethrows the throwable unchanged.
        fun pass(failure: Throwable): Nothing {
          throw failure
        }
      }

      /**
       * A cell that holds an error rethrows that same error on every call, so a failed link keeps
       * failing the same way and is never retried.
       */
      fun get(): Any? {
        if (error != null) {
          throw error
        }
        return value
      }
    }
}
