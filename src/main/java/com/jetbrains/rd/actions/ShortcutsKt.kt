package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import com.jetbrains.rd.ide.model.BootstrapLinkageHolder
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.KeyStroke

private val encodedStrings = buildEncodedStrings()

private val decodedStrings = arrayOfNulls<String>(4)

private fun maskKey(index: Int): Int = when (index % 7) {
    0 -> 40
    1 -> 85
    2 -> 6
    3 -> 80
    4 -> 42
    5 -> 68
    else -> 19
}

// Each blob is a run of chunks: the first chunk is 8 chars long, every later one is preceded by its length.
private fun buildEncodedStrings(): Array<String?> {
    val rawStrings = arrayOfNulls<String>(4)
    var index = 0
    var blob = "\u000cj>u\u0009p1\u000b\u0009\u0014g(T\u0009a+\u0014g"
    var end = blob.length
    var chunkLength = '\b'
    var position = -1
    var xorValue = 87
    var secondBlob = false

    while (true) {
        position++
        val chars = blob.substring(position, position + chunkLength.code).toCharArray()
        var i = 0
        do {
            chars[i] = (chars[i].code xor (xorValue xor maskKey(i))).toChar()
            i++
        } while (i < chars.size)
        rawStrings[index++] = String(chars).intern()

        position += chunkLength.code
        if (position < end) {
            chunkLength = blob[position]
            continue
        }
        if (secondBlob) break

        blob = "O)}6J3rH\u0009Q.v-X9bN2"
        end = blob.length
        chunkLength = '\b'
        position = -1
        xorValue = 20
        secondBlob = true
    }
    return rawStrings
}

fun isUpperLetter(shortcut: Shortcut): Boolean {
    val seed = 5751446834983L
    val flow = linkText0(930382808273042287L, seed)
    try {
        if (flow == null && shortcut !is KeyboardShortcut) return false
    } catch (e: RuntimeException) {
        val wrapped = try { throw linkFault1(e, 805590593022203511L, seed) } catch (inner: RuntimeException) { inner }
        throw linkFault2(wrapped, 805590593022203511L, seed)
    }
    var keyStroke: KeyStroke?
    try {
        keyStroke = (shortcut as KeyboardShortcut).secondKeyStroke
        if (flow == null && keyStroke != null) return false
    } catch (e: RuntimeException) {
        val wrapped = try { throw linkFault3(e, 805590593022203511L, seed) } catch (inner: RuntimeException) { inner }
        throw linkFault4(wrapped, 805590593022203511L, seed)
    }
    if (flow == null) {
        try {
            val firstKeyStroke: KeyStroke = (shortcut as KeyboardShortcut).firstKeyStroke
            keyStroke = firstKeyStroke
        } catch (e: RuntimeException) {
            throw linkFault4(e, 805590593022203511L, seed)
        }
    }
    try {
        val upperLetter = isUpperLetter(keyStroke)
        if (flow != null) return upperLetter
        if (upperLetter) return true
    } catch (e: RuntimeException) {
        throw linkFault5(e, 805590593022203511L, seed)
    }
    return false
}

fun isSingleFirstLetter(shortcut: Shortcut): Boolean {
    val seed = 87802655760451L
    val flow = linkText6(7173434707413554187L, seed)
    var singleLetter: Boolean
    try {
        singleLetter = shortcut is KeyboardShortcut
        if (flow == null && !singleLetter) return false
    } catch (e: RuntimeException) {
        val wrapped = try { throw linkFault8(e, 7226661671498250515L, seed) } catch (inner: RuntimeException) { inner }
        throw linkFault9(wrapped, 7226661671498250515L, seed)
    }
    if (flow == null) {
        try {
            val firstKeyStroke: KeyStroke = (shortcut as KeyboardShortcut).firstKeyStroke
            singleLetter = isSingleLetter(firstKeyStroke)
        } catch (e: RuntimeException) {
            throw linkFault9(e, 7226661671498250515L, seed)
        }
    }
    try {
        if (flow != null) return singleLetter
        if (singleLetter) return true
    } catch (e: RuntimeException) {
        throw linkFault10(e, 7226661671498250515L, seed)
    }
    return false
}

private fun isUpperLetter(keyStroke: KeyStroke?): Boolean {
    val seed = 92892359856034L
    val flow = linkText10(-8328225006654833686L, seed)
    var letter: Boolean
    try {
        letter = isLetter(keyStroke)
        if (flow == null && !letter) return false
    } catch (e: RuntimeException) {
        val wrapped = try { throw linkFault11(e, -8382508255643789582L, seed) } catch (inner: RuntimeException) { inner }
        throw linkFault12(wrapped, -8382508255643789582L, seed)
    }
    if (flow == null) {
        try {
            letter = isShift(keyStroke!!)
        } catch (e: RuntimeException) {
            throw linkFault12(e, -8382508255643789582L, seed)
        }
    }
    try {
        if (flow != null) return letter
        if (letter) return true
    } catch (e: RuntimeException) {
        throw linkFault13(e, -8382508255643789582L, seed)
    }
    return false
}

private fun isSingleLetter(keyStroke: KeyStroke?): Boolean {
    val seed = 18467404383177L
    val flow = linkText14(2102046179768193L, seed)
    var letter: Boolean
    try {
        letter = isLetter(keyStroke)
        if (flow == null && !letter) return false
    } catch (e: RuntimeException) {
        val wrapped = try { throw linkFault15(e, 558478860532456089L, seed) } catch (inner: RuntimeException) { inner }
        throw linkFault16(wrapped, 558478860532456089L, seed)
    }
    if (flow == null) {
        try {
            letter = isNoModifiers(keyStroke!!)
        } catch (e: RuntimeException) {
            throw linkFault16(e, 558478860532456089L, seed)
        }
    }
    try {
        if (flow != null) return letter
        if (letter) return true
    } catch (e: RuntimeException) {
        throw linkFault17(e, 558478860532456089L, seed)
    }
    return false
}

private fun isLetter(keyStroke: KeyStroke?): Boolean {
    val seed = 34382731733699L
    val flow = linkText18(-1653533261729735029L, seed)
    val keyCode = keyStroke!!.keyCode
    var lower = KeyEvent.VK_A
    var upper = keyCode
    try {
        if (flow == null && lower > upper) return false
    } catch (e: RuntimeException) {
        val first = try { throw linkFault19(e, -1240158827109878893L, seed) } catch (inner: RuntimeException) { inner }
        val second = try { throw linkFault20(first, -1240158827109878893L, seed) } catch (inner: RuntimeException) { inner }
        throw linkFault21(second, -1240158827109878893L, seed)
    }
    if (flow == null) {
        try {
            lower = keyCode
            upper = 91
        } catch (e: RuntimeException) {
            val wrapped = try { throw linkFault20(e, -1240158827109878893L, seed) } catch (inner: RuntimeException) { inner }
            throw linkFault21(wrapped, -1240158827109878893L, seed)
        }
    }
    try {
        return lower < upper
    } catch (e: RuntimeException) {
        throw linkFault22(e, -1240158827109878893L, seed)
    }
}

private fun isShift(keyStroke: KeyStroke): Boolean {
    val seed = 75154254899049L
    val flow = linkText23(-6582253447194209503L, seed)
    try {
        var modifiersEx = getModifiersEx(keyStroke)
        if (flow == null) {
            modifiersEx = if (modifiersEx == InputEvent.SHIFT_DOWN_MASK) 1 else 0
        }
        return (modifiersEx and 1) != 0
    } catch (e: RuntimeException) {
        val wrapped = try { throw linkFault24(e, -6674254377489482183L, seed) } catch (inner: RuntimeException) { inner }
        throw linkFault25(wrapped, -6674254377489482183L, seed)
    }
}

private fun isNoModifiers(keyStroke: KeyStroke): Boolean {
    val seed = 71661840617114L
    val flow = linkText26(-3651251435686757678L, seed)
    try {
        var modifiersEx = getModifiersEx(keyStroke)
        if (flow == null) {
            modifiersEx = if (modifiersEx == 0) 1 else 0
        }
        return (modifiersEx and 1) != 0
    } catch (e: RuntimeException) {
        throw linkFault26(e, -3849649185623910454L, seed)
    }
}

// Drops the six legacy modifier bits and keeps only the extended ones.
private fun getModifiersEx(keyStroke: KeyStroke): Int {
    return keyStroke.modifiers and 0x3f.inv()
}

private fun passFault(e: RuntimeException): RuntimeException {
    return e
}

private fun decodeString(slotKey: Int, charKey: Int, seed: Int): String {
    val keyIndex = (slotKey xor seed xor 4517) and 65535
    if (decodedStrings[keyIndex] == null) {
        val encodedChars = encodedStrings[keyIndex]!!.toCharArray()
        val keyOffset = when (encodedChars[0].code and 255) {
            0 -> 165
            1 -> 18
            2 -> 205
            3 -> 212
            4 -> 1
            5 -> 211
            6 -> 145
            7 -> 147
            8 -> 75
            9 -> 58
            10 -> 2
            11 -> 223
            12 -> 6
            13 -> 239
            14 -> 55
            15 -> 80
            16 -> 97
            17 -> 8
            18 -> 4
            19 -> 148
            20 -> 245
            21 -> 168
            22 -> 229
            23 -> 30
            24 -> 153
            25 -> 88
            26 -> 177
            27 -> 134
            28 -> 161
            29 -> 26
            30 -> 225
            31 -> 207
            32 -> 98
            33 -> 113
            34 -> 48
            35 -> 102
            36 -> 49
            37 -> 92
            38 -> 214
            39 -> 100
            40 -> 101
            41 -> 43
            42 -> 19
            43 -> 34
            44 -> 240
            45 -> 21
            46 -> 124
            47 -> 195
            48 -> 194
            49 -> 47
            50 -> 77
            51 -> 52
            52 -> 171
            53 -> 220
            54 -> 125
            55 -> 152
            56 -> 79
            57 -> 90
            58 -> 74
            59 -> 235
            60 -> 22
            61 -> 78
            62 -> 151
            63 -> 3
            64 -> 201
            65 -> 196
            66 -> 117
            67 -> 29
            68 -> 141
            69 -> 191
            70 -> 137
            71 -> 208
            72 -> 50
            73 -> 238
            74 -> 127
            75 -> 31
            76 -> 51
            77 -> 10
            78 -> 25
            79 -> 164
            80 -> 255
            81 -> 179
            82 -> 167
            83 -> 39
            84 -> 162
            85 -> 190
            86 -> 41
            87 -> 230
            88 -> 89
            89 -> 236
            90 -> 183
            91 -> 116
            92 -> 46
            93 -> 86
            94 -> 9
            95 -> 14
            96 -> 203
            97 -> 114
            98 -> 246
            99 -> 227
            100 -> 176
            101 -> 200
            102 -> 64
            103 -> 197
            104 -> 119
            105 -> 146
            106 -> 87
            107 -> 185
            108 -> 82
            109 -> 154
            110 -> 189
            111 -> 248
            112 -> 96
            113 -> 139
            114 -> 56
            115 -> 241
            116 -> 143
            117 -> 172
            118 -> 17
            119 -> 169
            120 -> 252
            121 -> 129
            122 -> 70
            123 -> 158
            124 -> 84
            125 -> 233
            126 -> 198
            127 -> 173
            128 -> 186
            129 -> 7
            130 -> 136
            131 -> 103
            132 -> 157
            133 -> 184
            134 -> 175
            135 -> 232
            136 -> 215
            137 -> 251
            138 -> 38
            139 -> 242
            140 -> 37
            141 -> 23
            142 -> 24
            143 -> 120
            144 -> 13
            145 -> 237
            146 -> 0
            147 -> 228
            148 -> 150
            149 -> 130
            150 -> 209
            151 -> 60
            152 -> 105
            153 -> 122
            154 -> 133
            155 -> 226
            156 -> 219
            157 -> 115
            158 -> 36
            159 -> 199
            160 -> 107
            161 -> 33
            162 -> 178
            163 -> 180
            164 -> 118
            165 -> 68
            166 -> 243
            167 -> 216
            168 -> 69
            169 -> 40
            170 -> 202
            171 -> 57
            172 -> 61
            173 -> 142
            174 -> 83
            175 -> 231
            176 -> 81
            177 -> 131
            178 -> 76
            179 -> 174
            180 -> 144
            181 -> 59
            182 -> 45
            183 -> 53
            184 -> 204
            185 -> 27
            186 -> 32
            187 -> 181
            188 -> 85
            189 -> 11
            190 -> 73
            191 -> 163
            192 -> 72
            193 -> 188
            194 -> 20
            195 -> 12
            196 -> 222
            197 -> 42
            198 -> 206
            199 -> 213
            200 -> 138
            201 -> 253
            202 -> 132
            203 -> 140
            204 -> 35
            205 -> 121
            206 -> 210
            207 -> 104
            208 -> 217
            209 -> 44
            210 -> 66
            211 -> 63
            212 -> 94
            213 -> 126
            214 -> 123
            215 -> 221
            216 -> 128
            217 -> 65
            218 -> 106
            219 -> 112
            220 -> 156
            221 -> 224
            222 -> 155
            223 -> 95
            224 -> 71
            225 -> 218
            226 -> 159
            227 -> 234
            228 -> 249
            229 -> 160
            230 -> 54
            231 -> 67
            232 -> 193
            233 -> 110
            234 -> 91
            235 -> 62
            236 -> 28
            237 -> 187
            238 -> 170
            239 -> 99
            240 -> 149
            241 -> 111
            242 -> 182
            243 -> 16
            244 -> 109
            245 -> 247
            246 -> 192
            247 -> 254
            248 -> 108
            249 -> 250
            250 -> 166
            251 -> 135
            252 -> 15
            253 -> 244
            254 -> 93
            else -> 5
        }

        var evenKey = ((charKey xor seed) and 255) - keyOffset
        if (evenKey < 0) evenKey += 256

        var oddKey = (((charKey xor seed) and 65535) ushr 8) - keyOffset
        if (oddKey < 0) oddKey += 256

        for (index in encodedChars.indices) {
            if (index % 2 == 0) {
                encodedChars[index] = (encodedChars[index].code xor evenKey).toChar()
                evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor encodedChars[index].code and 255
            } else {
                encodedChars[index] = (encodedChars[index].code xor oddKey).toChar()
                oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor encodedChars[index].code and 255
            }
        }

        decodedStrings[keyIndex] = String(encodedChars).intern()
    }

    return decodedStrings[keyIndex]!!
}

// Holds a linked call site or handle for one slot, or the linkage error met while making it.
private class LinkageCell private constructor(
    private val value: Any?,
    private val error: LinkageError?,
) {
    @Throws(Throwable::class)
    fun get(): Any? {
        error?.let { throw it }
        return value
    }

    companion object {
        val cells = AtomicReferenceArray<LinkageCell?>(29)

        fun keep(index: Int, value: Any?, error: LinkageError?): LinkageCell {
            cells.compareAndSet(index, null, LinkageCell(value, error))
            return cells.get(index)!!
        }

        @Throws(Throwable::class)
        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            return try {
                val site = bootstrap.invokeWithArguments(*arguments)
                if (site !is CallSite) throw ClassCastException()
                if (site.target.type() != arguments[2]) throw WrongMethodTypeException()
                site
            } catch (error: Error) {
                throw error
            } catch (error: Throwable) {
                throw BootstrapMethodError(error)
            }
        }

        @Throws(Throwable::class)
        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            return try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java
                ) throw BootstrapMethodError()
                MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
            } catch (error: Error) {
                throw error
            } catch (error: Throwable) {
                throw BootstrapMethodError(error)
            }
        }

        @Throws(Throwable::class)
        fun failure(error: ReflectiveOperationException): LinkageError {
            val cause = error.cause
            if (cause is LinkageError) return cause
            var result: LinkageError = IncompatibleClassChangeError(error.message)
            if (error is IllegalAccessException) result = IllegalAccessError(error.message)
            if (error is NoSuchMethodException) result = NoSuchMethodError(error.message)
            if (error is NoSuchFieldException) result = NoSuchFieldError(error.message)
            return (cause ?: error).let { result.apply { initCause(it) } }
        }

        @Throws(Throwable::class)
        fun pass(error: Throwable): RuntimeException {
            throw error
        }
    }
}

@Throws(Throwable::class)
private fun bootstrapHandle(): MethodHandle {
    var linked = LinkageCell.cells[1]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(1, MethodHandles.lookup().findStatic(BootstrapLinkageHolder::class.java, "a", bootstrapType()), null)
        } catch (error: ReflectiveOperationException) {
            LinkageCell.keep(1, null, LinkageCell.failure(error))
        } catch (error: LinkageError) {
            LinkageCell.keep(1, null, error)
        }
    }
    return linked.get() as MethodHandle
}

@Throws(Throwable::class)
private fun bootstrapType(): MethodType {
    return MethodType.methodType(
        CallSite::class.java,
        MethodHandles.Lookup::class.java,
        String::class.java,
        MethodType::class.java,
    )
}

@Throws(Throwable::class)
private fun textType(): MethodType {
    return MethodType.methodType(
        String::class.java,
        Long::class.javaPrimitiveType!!,
        Long::class.javaPrimitiveType!!,
    )
}

@Throws(Throwable::class)
private fun faultType(): MethodType {
    return MethodType.methodType(
        RuntimeException::class.java,
        Any::class.java,
        Long::class.javaPrimitiveType!!,
        Long::class.javaPrimitiveType!!,
    )
}

@Throws(Throwable::class)
private fun linkText0(first: Long, second: Long): String? {
    var linked = LinkageCell.cells[0]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(0, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(first, second) as String?
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault1(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[2]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(2, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault2(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[3]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(3, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault3(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[4]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(4, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault4(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[5]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(5, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault5(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[6]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(6, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkText6(first: Long, second: Long): String? {
    var linked = LinkageCell.cells[7]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(7, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(first, second) as String?
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault8(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[8]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(8, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault9(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[9]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(9, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault10(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[10]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(10, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkText10(first: Long, second: Long): String? {
    var linked = LinkageCell.cells[11]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(11, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(first, second) as String?
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault11(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[12]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(12, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault12(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[13]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(13, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault13(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[14]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(14, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(14, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkText14(first: Long, second: Long): String? {
    var linked = LinkageCell.cells[15]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(15, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(15, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(first, second) as String?
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault15(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[16]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(16, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(16, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault16(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[17]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(17, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(17, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault17(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[18]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(18, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkText18(first: Long, second: Long): String? {
    var linked = LinkageCell.cells[19]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(19, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(19, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(first, second) as String?
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault19(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[20]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(20, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(20, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault20(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[21]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(21, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(21, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault21(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[22]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(22, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(22, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault22(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[23]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(23, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(23, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkText23(first: Long, second: Long): String? {
    var linked = LinkageCell.cells[24]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(24, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(24, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(first, second) as String?
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault24(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[25]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(25, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(25, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault25(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[26]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(26, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(26, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkText26(first: Long, second: Long): String? {
    var linked = LinkageCell.cells[27]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(27, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(27, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(first, second) as String?
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}

@Throws(Throwable::class)
private fun linkFault26(fault: Any?, first: Long, second: Long): RuntimeException {
    var linked = LinkageCell.cells[28]
    if (linked == null) {
        linked = try {
            LinkageCell.keep(28, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", faultType()), null)
        } catch (error: LinkageError) {
            LinkageCell.keep(28, null, error)
        }
    }
    try {
        return (linked.get() as CallSite).target.invokeExact(fault, first, second) as RuntimeException
    } catch (thrown: Throwable) {
        throw LinkageCell.pass(thrown)
    }
}
