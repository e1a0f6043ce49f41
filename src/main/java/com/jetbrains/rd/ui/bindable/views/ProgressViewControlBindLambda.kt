package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.AbstractProgress
import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.CancelableProgress
import com.jetbrains.ide.model.uiautomation.DefiniteProgress
import com.jetbrains.ide.model.uiautomation.IndefiniteProgress
import com.jetbrains.ide.model.uiautomation.TaskProgress
import com.jetbrains.rd.ide.model.BootstrapLinkageHolder
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.JPanel
import javax.swing.JProgressBar
import kotlin.jvm.internal.Lambda
import net.miginfocom.swing.MigLayout

/**
 * Fills the result panel with the view of the current progress model.
 */
internal class ProgressViewControlBindLambda(
    private val resultPanel: JPanel,
    private val viewModel: BeProgress,
    private val lifetime: Lifetime,
    private val owner: ProgressViewControl
) : Lambda<Unit>(1), Function1<AbstractProgress?, Unit> {

    override fun invoke(progress: AbstractProgress?) {
        val seed = 134301318480482L
        val guard = linkedGuard(-9111098418410847710L, seed)
        resultPanel.removeAll()
        if (guard == null) {
            return
        }
        if (progress != null) {
            when (progress) {
                is IndefiniteProgress -> {
                    val bar = JProgressBar()
                    try {
                        bar.isIndeterminate = true
                        bindDefaultProperties(viewModel, lifetime, bar)
                        resultPanel.add(bar, decoded(1986103710 + 8321, 1986103710 + 2470, seed.toInt()))
                    } catch (e: RuntimeException) {
                        throw indefiniteFailure(e, FAILURE_MARK, seed)
                    }
                }
                is CancelableProgress -> {
                    // a cancelable progress gets no view
                }
                is DefiniteProgress -> {
                    val panel = BeComponents.getNewGridInstance()
                    var allConstraints = decoded(1986103710 + 8320, 1986103710 + 17439, seed.toInt())
                    val taskName = try {
                        progress.taskName
                    } catch (e: RuntimeException) {
                        val translated = try {
                            taskNameReadFailure(e, FAILURE_MARK, seed)
                        } catch (thrown: RuntimeException) {
                            thrown
                        }
                        throw taskNameFailure(translated, FAILURE_MARK, seed)
                    }
                    if (taskName != null) {
                        panel.add(getView(taskName, lifetime, owner.project), decoded(1986103710 + 8319, 1986103710 + 23428, seed.toInt()))
                        allConstraints = decoded(1986103710 + 8318, 1986103710 + 29776, seed.toInt()) + allConstraints
                    }
                    val bar = JProgressBar()
                    val stepName = try {
                        viewModel.color.advise(lifetime, ColorListener(bar))
                        panel.add(bar, decoded(1986103710 + 8317, -1986103710 - 17955, seed.toInt()))
                        bar.isBorderPainted = true
                        progress.fraction.advise(lifetime, FractionListener(bar))
                        progress.stepName
                    } catch (e: RuntimeException) {
                        throw definiteBarFailure(e, FAILURE_MARK, seed)
                    }
                    if (stepName != null) {
                        panel.add(getView(stepName, lifetime, owner.project), decoded(1986103710 + 8316, -1986103710 - 17442, seed.toInt()))
                        allConstraints += decoded(1986103710 + 8315, -1986103710 - 27388, seed.toInt())
                    }
                    try {
                        ((panel.getLayout() as? MigLayout))?.setRowConstraints(allConstraints)
                    } catch (e: RuntimeException) {
                        throw definiteRowsFailure(e, FAILURE_MARK, seed)
                    }
                    resultPanel.add(panel, decoded(1986103710 + 8314, -1986103710 - -112, seed.toInt()))
                    bindDefaultProperties(viewModel, lifetime, panel)
                }
                is TaskProgress -> {
                    val panel = BeComponents.getNewGridInstance()
                    var allConstraints = decoded(1986103710 + 8313, -1986103710 - 24465, seed.toInt())
                    val taskName = try {
                        progress.taskModel.header
                    } catch (e: RuntimeException) {
                        val translated = try {
                            headerReadFailure(e, FAILURE_MARK, seed)
                        } catch (thrown: RuntimeException) {
                            thrown
                        }
                        throw headerFailure(translated, FAILURE_MARK, seed)
                    }
                    if (taskName != null) {
                        val taskNameValue = try {
                            taskName.value
                        } catch (e: RuntimeException) {
                            val translated = try {
                                headerValueReadFailure(e, FAILURE_MARK, seed)
                            } catch (thrown: RuntimeException) {
                                thrown
                            }
                            throw headerValueFailure(translated, FAILURE_MARK, seed)
                        }
                        taskNameValue?.let({
                            label(it).apply {
                                taskName.advise(lifetime, HeaderListener(this))
                                panel.add(getView(this, lifetime, owner.project), decoded(1986103710 + 8316, -1986103710 - 17442, seed.toInt()))
                                allConstraints = decoded(1986103710 + 8312, 1986103710 + 956, seed.toInt()) + allConstraints
                            }
                        })
                    }
                    val bar = JProgressBar()
                    val taskDescription = try {
                        viewModel.color.advise(lifetime, TaskColorListener(bar))
                        panel.add(bar, decoded(1986103710 + 8311, -1986103710 - 16725, seed.toInt()))
                        bar.isBorderPainted = true
                        progress.taskModel.progress.advise(lifetime, TaskProgressListener(bar))
                        progress.taskModel.description
                    } catch (e: RuntimeException) {
                        throw taskBarFailure(e, FAILURE_MARK, seed)
                    }
                    if (taskDescription != null) {
                        val descriptionValue = try {
                            taskDescription.value
                        } catch (e: RuntimeException) {
                            val translated = try {
                                descriptionValueReadFailure(e, FAILURE_MARK, seed)
                            } catch (thrown: RuntimeException) {
                                thrown
                            }
                            throw descriptionValueFailure(translated, FAILURE_MARK, seed)
                        }
                        descriptionValue?.let({
                            label(it).apply {
                                taskDescription.advise(lifetime, DescriptionListener(this))
                                panel.add(getView(this, lifetime, owner.project), decoded(1986103710 + 8316, -1986103710 - 17442, seed.toInt()))
                                allConstraints += decoded(1986103710 + 8310, -1986103710 - 10423, seed.toInt())
                            }
                        })
                    }
                    try {
                        ((panel.getLayout() as? MigLayout))?.setRowConstraints(allConstraints)
                    } catch (e: RuntimeException) {
                        throw taskRowsFailure(e, FAILURE_MARK, seed)
                    }
                    resultPanel.add(panel, decoded(1986103710 + 8314, -1986103710 - -112, seed.toInt()))
                    bindDefaultProperties(viewModel, lifetime, panel)
                }
            }
        }
        resultPanel.revalidate()
        resultPanel.repaint()
    }

    private companion object {
        private const val FAILURE_MARK = -8730075966664287154L

        // strings are kept encoded and decoded on first use
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(12)
            var count = 0
            // each blob is a chain of segments; every later segment length is stored in the char before it
            for ((blob, firstLength, blobKey) in listOf(Triple("\u0000\u0006\u00ba2#\u0002\u00ba*\u0004u]\u0008^\u0002\u0001v", 5, 71), Triple("V\u0010X\u00d8W\u00dd\u0005\u00d9\u009f\u00fe\u00070\u00c40p\u00cc4\u0005\u0087\$\u00d0\u00ed\u00f0\u0002C\u00c4\u0005>\u00e9U\u00e7\u00f6\u00022\u0013\u0002\$\u007f\u0011\u0096]@qT\u00e8e\u007f\u0093*\u0086\u00aa\u00f4cv\u00a6\u00f4\u0003\u0080\u00f5O", 17, 78))) {
                var position = -1
                var length = firstLength
                while (true) {
                    position++
                    val chars = blob.substring(position, position + length).toCharArray()
                    var i = 0
                    do {
                        val mask = when (i % 7) {
                            0 -> 87
                            1 -> 81
                            2 -> 27
                            3 -> 60
                            4 -> 66
                            5 -> 115
                            else -> 39
                        }
                        chars[i] = (chars[i].code xor (blobKey xor mask)).toChar()
                        i++
                    } while (i < chars.size)
                    strings[count++] = String(chars).intern()
                    position += length
                    if (position >= blob.length) {
                        break
                    }
                    length = blob[position].code
                }
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(12)
        }

        private fun decoded(index: Int, key: Int, seed: Int): String {
            val slot = (index xor seed xor 0x287d) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val shift = when (chars[0].code and 0xff) {
                    0 -> 108
                    1 -> 171
                    2 -> 243
                    3 -> 126
                    4 -> 61
                    5 -> 65
                    6 -> 4
                    7 -> 45
                    8 -> 192
                    9 -> 57
                    10 -> 167
                    11 -> 235
                    12 -> 180
                    13 -> 16
                    14 -> 204
                    15 -> 222
                    16 -> 175
                    17 -> 66
                    18 -> 44
                    19 -> 90
                    20 -> 1
                    21 -> 34
                    22 -> 0
                    23 -> 220
                    24 -> 101
                    25 -> 24
                    26 -> 152
                    27 -> 145
                    28 -> 215
                    29 -> 188
                    30 -> 70
                    31 -> 242
                    32 -> 48
                    33 -> 40
                    34 -> 245
                    35 -> 110
                    36 -> 77
                    37 -> 120
                    38 -> 109
                    39 -> 112
                    40 -> 23
                    41 -> 58
                    42 -> 158
                    43 -> 67
                    44 -> 205
                    45 -> 54
                    46 -> 98
                    47 -> 92
                    48 -> 189
                    49 -> 85
                    50 -> 72
                    51 -> 227
                    52 -> 229
                    53 -> 122
                    54 -> 191
                    55 -> 232
                    56 -> 84
                    57 -> 206
                    58 -> 251
                    59 -> 111
                    60 -> 28
                    61 -> 210
                    62 -> 79
                    63 -> 25
                    64 -> 199
                    65 -> 97
                    66 -> 118
                    67 -> 95
                    68 -> 38
                    69 -> 47
                    70 -> 73
                    71 -> 181
                    72 -> 117
                    73 -> 216
                    74 -> 62
                    75 -> 163
                    76 -> 93
                    77 -> 31
                    78 -> 94
                    79 -> 53
                    80 -> 228
                    81 -> 35
                    82 -> 36
                    83 -> 144
                    84 -> 197
                    85 -> 26
                    86 -> 249
                    87 -> 182
                    88 -> 139
                    89 -> 248
                    90 -> 3
                    91 -> 174
                    92 -> 104
                    93 -> 51
                    94 -> 64
                    95 -> 223
                    96 -> 140
                    97 -> 11
                    98 -> 102
                    99 -> 166
                    100 -> 8
                    101 -> 46
                    102 -> 211
                    103 -> 56
                    104 -> 239
                    105 -> 252
                    106 -> 178
                    107 -> 250
                    108 -> 202
                    109 -> 142
                    110 -> 225
                    111 -> 246
                    112 -> 156
                    113 -> 149
                    114 -> 185
                    115 -> 176
                    116 -> 190
                    117 -> 230
                    118 -> 233
                    119 -> 41
                    120 -> 164
                    121 -> 17
                    122 -> 32
                    123 -> 86
                    124 -> 168
                    125 -> 5
                    126 -> 203
                    127 -> 37
                    128 -> 237
                    129 -> 123
                    130 -> 63
                    131 -> 219
                    132 -> 81
                    133 -> 212
                    134 -> 6
                    135 -> 186
                    136 -> 69
                    137 -> 151
                    138 -> 33
                    139 -> 169
                    140 -> 160
                    141 -> 159
                    142 -> 218
                    143 -> 135
                    144 -> 42
                    145 -> 83
                    146 -> 234
                    147 -> 170
                    148 -> 50
                    149 -> 236
                    150 -> 12
                    151 -> 136
                    152 -> 19
                    153 -> 30
                    154 -> 150
                    155 -> 10
                    156 -> 193
                    157 -> 173
                    158 -> 100
                    159 -> 253
                    160 -> 115
                    161 -> 195
                    162 -> 49
                    163 -> 121
                    164 -> 7
                    165 -> 124
                    166 -> 172
                    167 -> 125
                    168 -> 208
                    169 -> 127
                    170 -> 238
                    171 -> 147
                    172 -> 148
                    173 -> 129
                    174 -> 194
                    175 -> 162
                    176 -> 221
                    177 -> 184
                    178 -> 133
                    179 -> 130
                    180 -> 87
                    181 -> 131
                    182 -> 132
                    183 -> 59
                    184 -> 89
                    185 -> 27
                    186 -> 244
                    187 -> 231
                    188 -> 43
                    189 -> 183
                    190 -> 20
                    191 -> 213
                    192 -> 153
                    193 -> 179
                    194 -> 88
                    195 -> 76
                    196 -> 187
                    197 -> 254
                    198 -> 154
                    199 -> 105
                    200 -> 106
                    201 -> 60
                    202 -> 68
                    203 -> 207
                    204 -> 143
                    205 -> 2
                    206 -> 107
                    207 -> 157
                    208 -> 116
                    209 -> 226
                    210 -> 128
                    211 -> 119
                    212 -> 71
                    213 -> 14
                    214 -> 217
                    215 -> 78
                    216 -> 99
                    217 -> 201
                    218 -> 39
                    219 -> 137
                    220 -> 9
                    221 -> 114
                    222 -> 91
                    223 -> 80
                    224 -> 103
                    225 -> 200
                    226 -> 82
                    227 -> 22
                    228 -> 196
                    229 -> 96
                    230 -> 161
                    231 -> 74
                    232 -> 255
                    233 -> 241
                    234 -> 141
                    235 -> 247
                    236 -> 138
                    237 -> 155
                    238 -> 146
                    239 -> 165
                    240 -> 198
                    241 -> 214
                    242 -> 75
                    243 -> 224
                    244 -> 52
                    245 -> 113
                    246 -> 18
                    247 -> 21
                    248 -> 29
                    249 -> 134
                    250 -> 55
                    251 -> 15
                    252 -> 177
                    253 -> 240
                    254 -> 209
                    else -> 13
                }
                val mixed = key xor seed
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        fun passThrough(failure: RuntimeException): RuntimeException {
            return failure
        }

        private class CallSiteLinkage(private val value: Any?, private val error: LinkageError?) {
            fun get(): Any? {
                if (error != null) {
                    throw error
                }
                return value
            }

            companion object {
                val cells = AtomicReferenceArray<CallSiteLinkage?>(27)

                fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
                    cells.compareAndSet(cell, null, CallSiteLinkage(value, error))
                    return cells[cell]!!
                }

                @Throws(Throwable::class)
                fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
                    try {
                        val result = bootstrap.invokeWithArguments(*arguments)
                        if (result !is CallSite) {
                            throw ClassCastException()
                        }
                        if (result.target.type() != arguments[2]) {
                            throw WrongMethodTypeException()
                        }
                        return result
                    } catch (error: Error) {
                        throw error
                    } catch (throwable: Throwable) {
                        throw BootstrapMethodError(throwable)
                    }
                }

                @Throws(Throwable::class)
                fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any {
                    try {
                        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) !== MethodHandles.Lookup::class.java)) {
                            throw BootstrapMethodError()
                        }
                        val adapter = MethodHandles.identity(arguments[2] as Class<*>)
                        val value = bootstrap.invokeWithArguments(*arguments)
                        return adapter.invoke(value)
                    } catch (error: Error) {
                        throw error
                    } catch (throwable: Throwable) {
                        throw BootstrapMethodError(throwable)
                    }
                }

                fun failure(throwable: ReflectiveOperationException): LinkageError {
                    val existing = throwable.cause
                    if (existing is LinkageError) {
                        return existing
                    }
                    var result: LinkageError = IncompatibleClassChangeError(throwable.message)
                    if (throwable is IllegalAccessException) {
                        result = IllegalAccessError(throwable.message)
                    }
                    if (throwable is NoSuchMethodException) {
                        result = NoSuchMethodError(throwable.message)
                    }
                    if (throwable is NoSuchFieldException) {
                        result = NoSuchFieldError(throwable.message)
                    }
                    result.initCause(if (throwable.cause != null) throwable.cause else throwable)
                    return result
                }

                fun id(throwable: Throwable): Throwable {
                    return throwable
                }
            }
        }

        private fun bootstrapHandle(): MethodHandle {
            var cell = CallSiteLinkage.cells[1]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BootstrapLinkageHolder::class.java, "a", bootstrapType()), null)
                    } catch (error: ReflectiveOperationException) {
                        CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error))
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(1, null, error)
                    }
            }
            return cell.get() as MethodHandle
        }

        private fun bootstrapType(): MethodType {
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        private fun guardType(): MethodType {
            val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
            return MethodType.methodType(IntArray::class.java, parameters)
        }

        private fun failureType(): MethodType {
            val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
            return MethodType.methodType(RuntimeException::class.java, parameters)
        }

        private fun linkedGuard(mark: Long, seed: Long): IntArray? {
            var cell = CallSiteLinkage.cells[0]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", guardType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(0, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(mark, seed) as IntArray?
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun indefiniteFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[4]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(4, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun taskNameReadFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[8]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(8, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun taskNameFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[9]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(9, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun definiteBarFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[10]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(10, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun definiteRowsFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[14]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(14, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun headerReadFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[16]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(16, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun headerFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[17]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(17, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun headerValueReadFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[18]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(18, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun headerValueFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[19]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(19, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun taskBarFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[20]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(20, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun descriptionValueReadFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[21]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(21, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun descriptionValueFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[22]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(22, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }

        private fun taskRowsFailure(failure: Any?, mark: Long, seed: Long): RuntimeException {
            var cell = CallSiteLinkage.cells[26]
            if (cell == null) {
                cell = try {
                        CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
                    } catch (error: LinkageError) {
                        CallSiteLinkage.keep(26, null, error)
                    }
            }
            try {
                return (cell.get() as CallSite).target.invokeExact(failure, mark, seed) as RuntimeException
            } catch (throwable: Throwable) {
                throw CallSiteLinkage.id(throwable)
            }
        }
    }
}
