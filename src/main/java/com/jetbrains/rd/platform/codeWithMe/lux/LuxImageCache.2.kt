package com.jetbrains.rd.platform.codeWithMe.lux

import com.jetbrains.rd.ide.model.IdeModelBootstrap
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionState
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

class LuxImageCache {

	class Frontend {

		companion object {
			// Encoded strings and their lazily decoded, interned forms, slot by slot.
			private val decodedStrings: Array<String>
			private val decodedStrings2: Array<String?>

			// Decodes the string in the slot chosen by the keys once and caches it.
			private fun decryptString(
				indexKey: Int,
				seedKey: Int,
				sharedKey: Int,
			): String {
				val index = (indexKey xor sharedKey xor 0xFFFF8F20.toInt()) and 0xFFFF
				if (decodedStrings2[index] == null) {
					var decodedChars = decodedStrings[index].toCharArray()
					val seedLowBits = decodedChars[0].code and 0xff
					val seed =
						when (seedLowBits) {
							0 -> 185
							1 -> 200
							2 -> 232
							3 -> 84
							4 -> 138
							5 -> 110
							6 -> 164
							7 -> 116
							8 -> 252
							9 -> 118
							10 -> 202
							11 -> 32
							12 -> 216
							13 -> 156
							14 -> 78
							15 -> 121
							16 -> 112
							17 -> 14
							18 -> 253
							19 -> 193
							20 -> 182
							21 -> 162
							22 -> 10
							23 -> 211
							24 -> 63
							25 -> 37
							26 -> 228
							27 -> 224
							28 -> 49
							29 -> 208
							30 -> 2
							31 -> 146
							32 -> 114
							33 -> 93
							34 -> 85
							35 -> 139
							36 -> 107
							37 -> 111
							38 -> 214
							39 -> 73
							40 -> 135
							41 -> 195
							42 -> 1
							43 -> 250
							44 -> 239
							45 -> 229
							46 -> 144
							47 -> 36
							48 -> 255
							49 -> 66
							50 -> 238
							51 -> 168
							52 -> 245
							53 -> 226
							54 -> 178
							55 -> 46
							56 -> 9
							57 -> 125
							58 -> 42
							59 -> 184
							60 -> 34
							61 -> 56
							62 -> 233
							63 -> 126
							64 -> 197
							65 -> 192
							66 -> 213
							67 -> 119
							68 -> 189
							69 -> 183
							70 -> 53
							71 -> 244
							72 -> 203
							73 -> 103
							74 -> 133
							75 -> 124
							76 -> 94
							77 -> 240
							78 -> 54
							79 -> 48
							80 -> 113
							81 -> 231
							82 -> 17
							83 -> 234
							84 -> 19
							85 -> 191
							86 -> 221
							87 -> 117
							88 -> 230
							89 -> 166
							90 -> 35
							91 -> 90
							92 -> 57
							93 -> 8
							94 -> 96
							95 -> 24
							96 -> 115
							97 -> 254
							98 -> 72
							99 -> 140
							100 -> 52
							101 -> 159
							102 -> 210
							103 -> 28
							104 -> 7
							105 -> 83
							106 -> 207
							107 -> 68
							108 -> 44
							109 -> 149
							110 -> 154
							111 -> 147
							112 -> 143
							113 -> 246
							114 -> 171
							115 -> 99
							116 -> 217
							117 -> 26
							118 -> 40
							119 -> 127
							120 -> 174
							121 -> 236
							122 -> 145
							123 -> 180
							124 -> 223
							125 -> 101
							126 -> 241
							127 -> 148
							128 -> 155
							129 -> 25
							130 -> 109
							131 -> 128
							132 -> 18
							133 -> 88
							134 -> 29
							135 -> 75
							136 -> 196
							137 -> 222
							138 -> 76
							139 -> 27
							140 -> 167
							141 -> 74
							142 -> 218
							143 -> 186
							144 -> 31
							145 -> 106
							146 -> 151
							147 -> 215
							148 -> 20
							149 -> 209
							150 -> 212
							151 -> 104
							152 -> 16
							153 -> 77
							154 -> 95
							155 -> 43
							156 -> 225
							157 -> 67
							158 -> 92
							159 -> 194
							160 -> 123
							161 -> 179
							162 -> 61
							163 -> 129
							164 -> 5
							165 -> 65
							166 -> 175
							167 -> 82
							168 -> 21
							169 -> 247
							170 -> 80
							171 -> 187
							172 -> 23
							173 -> 59
							174 -> 205
							175 -> 141
							176 -> 71
							177 -> 122
							178 -> 45
							179 -> 249
							180 -> 237
							181 -> 0
							182 -> 89
							183 -> 170
							184 -> 55
							185 -> 51
							186 -> 251
							187 -> 242
							188 -> 22
							189 -> 161
							190 -> 120
							191 -> 177
							192 -> 169
							193 -> 4
							194 -> 130
							195 -> 60
							196 -> 136
							197 -> 131
							198 -> 41
							199 -> 181
							200 -> 105
							201 -> 248
							202 -> 198
							203 -> 47
							204 -> 100
							205 -> 165
							206 -> 199
							207 -> 220
							208 -> 108
							209 -> 39
							210 -> 50
							211 -> 11
							212 -> 160
							213 -> 81
							214 -> 33
							215 -> 173
							216 -> 157
							217 -> 172
							218 -> 235
							219 -> 227
							220 -> 13
							221 -> 102
							222 -> 132
							223 -> 64
							224 -> 6
							225 -> 142
							226 -> 30
							227 -> 86
							228 -> 190
							229 -> 201
							230 -> 69
							231 -> 152
							232 -> 134
							233 -> 3
							234 -> 158
							235 -> 12
							236 -> 153
							237 -> 188
							238 -> 15
							239 -> 91
							240 -> 70
							241 -> 87
							242 -> 150
							243 -> 98
							244 -> 206
							245 -> 97
							246 -> 79
							247 -> 38
							248 -> 219
							249 -> 58
							250 -> 204
							251 -> 163
							252 -> 137
							253 -> 62
							254 -> 243
							else -> 176
						}
					val mixedKey = seedKey xor sharedKey

					var state1 = (mixedKey and 0xff) - seed
					if (state1 < 0) {
						state1 += 256
					}

					var state2 = ((mixedKey and 0xffff) ushr 8) - seed
					if (state2 < 0) {
						state2 += 256
					}

					for (i in decodedChars.indices) {
						if (i % 2 == 0) {
							decodedChars[i] = (decodedChars[i].code xor state1).toChar()
							state1 = (state1.ushr(3) or (state1 shl 5) xor decodedChars[i].code) and 255
						} else {
							decodedChars[i] = (decodedChars[i].code xor state2).toChar()
							state2 = (state2.ushr(3) or (state2 shl 5) xor decodedChars[i].code) and 255
						}
					}
					decodedStrings2[index] = String(decodedChars).intern()
				}
				return decodedStrings2[index]!!
			}

			private fun connectionStatesSite(
				first: Long,
				second: Long,
			): Array<ConnectionState> {
				val linked = CallSiteLinkage.cells.get(57)
					?: try {
						CallSiteLinkage.keep(
							57,
							CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", connectionStatesType()),
							null,
						)
					} catch (error: LinkageError) {
						CallSiteLinkage.keep(57, null, error)
					}
				try {
					return (linked.get() as CallSite).target
						.invokeExact(first, second) as Array<ConnectionState>
				} catch (thrown: Throwable) {
					throw CallSiteLinkage.pass(thrown)
				}
			}

			private fun bootstrapHandle(): MethodHandle {
				val linked = CallSiteLinkage.cells.get(58)
					?: try {
						CallSiteLinkage.keep(
							58,
							MethodHandles.lookup()
								.findStatic(IdeModelBootstrap::class.java, "a", bootstrapLookupType()),
							null,
						)
					} catch (error: ReflectiveOperationException) {
						CallSiteLinkage.keep(58, null, CallSiteLinkage.failure(error))
					} catch (error: LinkageError) {
						CallSiteLinkage.keep(58, null, error)
					}
				return linked.get() as MethodHandle
			}

			private fun bootstrapLookupType(): MethodType {
				return MethodType.methodType(
					CallSite::class.java,
					*arrayOf<Class<*>>(
						MethodHandles.Lookup::class.java,
						String::class.java,
						MethodType::class.java,
					),
				)
			}

			private fun connectionStatesType(): MethodType {
				return MethodType.methodType(
					Array<ConnectionState>::class.java,
					*arrayOf<Class<*>>(
						java.lang.Long.TYPE,
						java.lang.Long.TYPE,
					),
				)
			}

			private fun firstIllegalStateSite(
				argument: Any?,
				first: Long,
				second: Long,
			): IllegalStateException {
				val linked = CallSiteLinkage.cells.get(59)
					?: try {
						CallSiteLinkage.keep(
							59,
							CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", illegalStateType()),
							null,
						)
					} catch (error: LinkageError) {
						CallSiteLinkage.keep(59, null, error)
					}
				try {
					return (linked.get() as CallSite).target
						.invokeExact(argument, first, second) as IllegalStateException
				} catch (thrown: Throwable) {
					throw CallSiteLinkage.pass(thrown)
				}
			}

			private fun illegalStateType(): MethodType {
				return MethodType.methodType(
					IllegalStateException::class.java,
					*arrayOf<Class<*>>(
						Any::class.java,
						java.lang.Long.TYPE,
						java.lang.Long.TYPE,
					),
				)
			}

			private fun secondIllegalStateSite(
				argument: Any?,
				first: Long,
				second: Long,
			): IllegalStateException {
				val linked = CallSiteLinkage.cells.get(60)
					?: try {
						CallSiteLinkage.keep(
							60,
							CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", illegalStateType()),
							null,
						)
					} catch (error: LinkageError) {
						CallSiteLinkage.keep(60, null, error)
					}
				try {
					return (linked.get() as CallSite).target
						.invokeExact(argument, first, second) as IllegalStateException
				} catch (thrown: Throwable) {
					throw CallSiteLinkage.pass(thrown)
				}
			}

			private fun thirdIllegalStateSite(
				argument: Any?,
				first: Long,
				second: Long,
			): IllegalStateException {
				val linked = CallSiteLinkage.cells.get(61)
					?: try {
						CallSiteLinkage.keep(
							61,
							CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "A", illegalStateType()),
							null,
						)
					} catch (error: LinkageError) {
						CallSiteLinkage.keep(61, null, error)
					}
				try {
					return (linked.get() as CallSite).target
						.invokeExact(argument, first, second) as IllegalStateException
				} catch (thrown: Throwable) {
					throw CallSiteLinkage.pass(thrown)
				}
			}
		}
	}
}
