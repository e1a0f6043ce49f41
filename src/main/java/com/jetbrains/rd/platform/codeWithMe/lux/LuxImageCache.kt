package com.jetbrains.rd.platform.codeWithMe.lux

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.isDebugEnabled
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.ide.model.IdeModelBootstrap
import com.jetbrains.rd.ide.model.LxCacheableImage
import com.jetbrains.rd.ide.model.LxCachedImage
import com.jetbrains.rd.ide.model.LxImage
import com.jetbrains.rd.ide.model.LxImageContent
import com.jetbrains.rd.ide.model.LxNonCacheableImage
import com.jetbrains.rd.ide.model.LxPngImageContent
import com.jetbrains.rd.platform.codeWithMe.protocol.ConnectionState
import com.jetbrains.rd.platform.codeWithMe.util.SizeBoundedLRUCache
import java.awt.Color
import java.awt.Image
import java.awt.image.BufferedImage
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

class LuxImageCache {
  companion object {
    private const val CACHE_SIZE = 50 * 1024 * 1024
    private const val LARGE_IMAGE_THRESHOLD = 2 * 1024 * 1024
    private val logger = Logger.getInstance(LuxImageCache::class.java)
  }

  class Frontend {
    private val cache = mutableMapOf<Int, LxImageContent>() // `LinkedHashMap` with keys of type `Int`
    private val imageCache = ContainerUtil.createSoftValueMap<LxImageContent, BufferedImage>()

    fun getCachedImage(model: LxImage): BufferedImage? = when (model) {
      is LxCachedImage -> {
        when (val content = cache[model.id]) {
          null -> {
            logger.error("Image is missing in cache: ${model.id}")

            null
          }

          else -> {
            contentToImage(content, true)
          }
        }
      }

      is LxCacheableImage -> {
        cache[model.id] = model.content

        contentToImage(model.content, true)
      }

      is LxNonCacheableImage -> {
        contentToImage(model.content, false)
      }

      else -> {
        error("Unknown $model")
      }
    }

    private fun contentToImage(content: LxImageContent, withCache: Boolean): BufferedImage? {
      val cached = imageCache[content]
      if (cached != null) return cached

      val image = content.toImage()
      if (withCache) imageCache[content] = image

      return image
    }

    fun removeAll(keys: List<Int>) {
      for (key in keys) {
        val removed = cache.remove(key) ?: continue
        imageCache.remove(removed)
      }
    }

		companion object {
			// Encoded strings and their lazily decoded, interned forms, slot by slot.
			private lateinit var decodedStrings: Array<String>
			private lateinit var decodedStrings2: Array<String?>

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
					arrayOf<Class<*>>(
						MethodHandles.Lookup::class.java,
						String::class.java,
						MethodType::class.java,
					),
				)
			}

			private fun connectionStatesType(): MethodType {
				return MethodType.methodType(
					Array<ConnectionState>::class.java,
					arrayOf<Class<*>>(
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
					arrayOf<Class<*>>(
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


  class Backend {
    //50Mb now
    private val cache = SizeBoundedLRUCache<Int>(CACHE_SIZE)

    private val statsCollector = BackendInternalStatCollector()

    fun onItemsRemoved(handler: (List<Int>) -> Unit) {
      cache.addListener(LuxImageCacheBackendOnItemsRemovedClosure(handler))
    }

    fun cache(img: Image, bgColor: Color?, sx: Int, sy: Int, width: Int, height: Int): LxImage {
      val imageId = createImageId(img, bgColor, sx, sy, width, height)
      if (imageId in cache) {
        statsCollector.fireUsedCache(imageId, img, LuxImageCacheBackendCacheClosure(img, bgColor, sx, sy, width, height))
        return LxCachedImage(imageId)
      }
      val imageContent = toLxImageContent(img, bgColor, sx, sy, width, height)
      val imageSize = imageContent.imageContentSize

      if (shouldCacheImage(img, imageSize)) {
        cache.putOrUpdate(imageId, imageSize)
        statsCollector.fireCached(imageId, imageContent, img)
        return LxCacheableImage(imageId, imageContent)
      } else {
        statsCollector.fireNonCached(imageContent, img)
        return LxNonCacheableImage(imageContent)
      }
    }

    // 2 Mb
    private fun shouldCacheImage(img: Image, imageSize: Int): Boolean = imageSize <= LARGE_IMAGE_THRESHOLD

    private fun createImageId(img: Image, bgColor: Color?, sx: Int, sy: Int, width: Int, height: Int): Int {
      var result = img.hashCode()
      result = 31 * result + (bgColor?.hashCode() ?: 0)
      result = 31 * result + sx
      result = 31 * result + sy
      result = 31 * result + width
      result = 31 * result + height
      return result
    }
      fun clear() {
      statsCollector.dumpCacheStats()
      statsCollector.clear()
      cache.forceClearCache()
    }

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
                return MethodType.methodType(CallSite::class.java, parameters)
            }

            private fun connectionStatesType(): MethodType {
                val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
                return MethodType.methodType(Array<ConnectionState>::class.java, parameters)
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
                return MethodType.methodType(RuntimeException::class.java, parameters)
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

      private fun siteException5(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = CallSiteLinkage.cells.get(5)
        if (linkage == null)
          try { linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = CallSiteLinkage.keep(5, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw CallSiteLinkage.pass(thrown)
        }
      }

      private fun siteStates6(first: Long, second: Long): Array<ConnectionState> {
        var linkage = CallSiteLinkage.cells.get(6)
        if (linkage == null)
          try { linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
              "", connectionStatesType()), null) } catch (error: LinkageError) {
            linkage = CallSiteLinkage.keep(6, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(first, second) as Array<ConnectionState>
        } catch (thrown: Throwable) {
          throw CallSiteLinkage.pass(thrown)
        }
      }

      private fun siteException7(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = CallSiteLinkage.cells.get(7)
        if (linkage == null)
          try { linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = CallSiteLinkage.keep(7, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw CallSiteLinkage.pass(thrown)
        }
      }

      private fun siteException8(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = CallSiteLinkage.cells.get(8)
        if (linkage == null)
          try { linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = CallSiteLinkage.keep(8, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw CallSiteLinkage.pass(thrown)
        }
      }

      private fun siteStates9(first: Long, second: Long): Array<ConnectionState> {
        var linkage = CallSiteLinkage.cells.get(9)
        if (linkage == null)
          try { linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
              "", connectionStatesType()), null) } catch (error: LinkageError) {
            linkage = CallSiteLinkage.keep(9, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(first, second) as Array<ConnectionState>
        } catch (thrown: Throwable) {
          throw CallSiteLinkage.pass(thrown)
        }
      }

      private fun siteException10(value: Any?, first: Long, second: Long): RuntimeException {
        var linkage = CallSiteLinkage.cells.get(10)
        if (linkage == null)
          try { linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
              "", exceptionType()), null) } catch (error: LinkageError) {
            linkage = CallSiteLinkage.keep(10, null, error) }
        try {
          return (linkage!!.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
        } catch (thrown: Throwable) {
          throw CallSiteLinkage.pass(thrown)
        }
      }
        }
  }


  // Holds a string-decoding helper and call-site wrappers that resolve their
  // targets lazily through the linkage cache.
  class BackendInternalStatCollector {
    private val isContentCheckEnabled: Boolean
    private val lastCachedContentHashes: MutableMap<Int, Long>
    private val seenImages: MutableMap<ImageKey, ImageData>

    init {
      val l = 37282916592170L
      isContentCheckEnabled = java.lang.Boolean.parseBoolean(System.getProperty(
          decodeString(-1694528517, 1694501518, l.toInt()),
          decodeString(-1694528518, -1694528595, l.toInt()),
          ))
      lastCachedContentHashes = LinkedHashMap()
      seenImages = LinkedHashMap()
    }

    fun fireUsedCache(id: Int, img: Image, imageContentProvider: () -> LxImageContent) {
      val l = 95244810873457L
      val states = connectionStatesSite(7566381273766192666L, l)
      // A non-null state array skips the provider and hands this collector on as the content
      val provided: Any = if (states != null) {
        this
      } else {
        if (!isContentCheckEnabled) return
        try {
          imageContentProvider()
        } catch (thrown: RuntimeException) {
          throw runtimeExceptionSite(thrown, 7566591902207433395L, l)!!
        }
      }
      val imageContent = provided as LxImageContent
      val data = updateSeen(imageContent, img)
      ++data.usedCachedCount
      validateCachedContent(id, imageContent)
    }

    /**
     * Returns true only for powers of two greater than one.
     * It's used as a way to reduce the count of log messages printed, but repeat them again when the number grows.
     */
    private fun isPowerOfTwo(value: Int): Boolean {
      if (value > 1) {
        return (value and (value - 1)) == 0
      }
      else {
        return false
      }
    }

    fun fireCached(id: Int, imageContent: LxImageContent, img: Image) {
      val key = 115602755919137L
      if (logger.isDebugEnabled()) {
        val contentSize = imageContent.imageContentSize
        logger.debug(decodeString(-583785780 - 9686, 583785780 + (-24296).toChar().code, key.toInt()) + contentSize +
                     decodeString(-583785780 - 9685, 583785780 + 14106, key.toInt()) + img)
      }
      if (!isContentCheckEnabled) {
        return
      }
      val info = updateSeen(imageContent, img)
      info.sentCachedCount++
      if (isPowerOfTwo(info.sentCount)) {
        logger.info(decodeString(-583785780 - 9684, -583785780 - 13621, key.toInt()) + info, Throwable())
      }
      validateCachedContent(id, imageContent)
    }

    fun fireNonCached(imageContent: LxImageContent, img: Image) {
      val key = 76578326061130L
      if (logger.isDebugEnabled()) {
        val contentSize = imageContent.imageContentSize
        logger.debug(decodeString(-940820460 - -2429, -940820460 - 6073, key.toInt()) + contentSize +
                     decodeString(-940820460 - -2428, 940820460 - 2204, key.toInt()) + img)
      }
      if (!isContentCheckEnabled) {
        return
      }
      val info = updateSeen(imageContent, img)
      info.sentNonCachedCount++
      if (isPowerOfTwo(info.sentCount)) {
        logger.info(decodeString(-940820460 - -2435, 940820460 + 8234, key.toInt()) + info, Throwable())
      }
    }

    private fun validateCachedContent(id: Int, imageContent: LxImageContent) {
      val key = 131325636471207L
      val newHash = createImageContentHash(imageContent)
      val previousHash = lastCachedContentHashes.put(id, newHash)
      if (previousHash == null) {
        return
      }
      if (previousHash == newHash) {
        return
      }
      logger.warn(decodeString(-1578607080 - -(-21917).toChar().code, -1578607080 - -(-14236).toChar().code, key.toInt()),
                  Throwable())
    }

    fun dumpCacheStats() {
      val key = 44495310538594L
      if (isContentCheckEnabled) {
        val all = ArrayList<ImageData>()
        val hasCache = ArrayList<ImageData>()
        val zeroSent = ArrayList<ImageData>()
        val oneOnly = ArrayList<ImageData>()
        for (data in seenImages.values) {
          val collection = when {
            data.sentCount == 1 && data.usedCachedCount == 0 -> zeroSent
            data.sentCount == 1 -> all
            data.usedCachedCount != 0 -> hasCache
            else -> oneOnly
          }
          collection.add(data)
        }
        logger.info(decodeString(-550625070 - 31253, 550625070 + (-31917).toChar().code, key.toInt()))
        dumpBatch(decodeString(-550625070 - 31254, -550625070 + -(-26006).toChar().code, key.toInt()), all)
        dumpBatch(decodeString(-550625070 - 31279, -550625070 - 24473, key.toInt()), hasCache)
        dumpBatch(decodeString(-550625070 - 31280, 550625070 + 29327, key.toInt()), zeroSent)
        dumpBatch(decodeString(-550625070 - 31281, -550625070 - 20712, key.toInt()), oneOnly)
        logger.info(decodeString(-550625070 - 31282, -550625070 + -(-28487).toChar().code, key.toInt()))
      }
    }

    private fun dumpBatch(title: String, data: MutableList<ImageData>) {
      logger.info(title)
      for (info in data.sortedWith(LuxImageCacheBackendInternalStatCollectorDumpBatchInlinedSortedByClosure<ImageData>())) {
        logger.info("${info}")
      }
    }

    fun clear() {
      val key = 72874921302904L
      if (isContentCheckEnabled) {
        logger.info(decodeString(-2083750860 - 375, 2083750860 + 21691, key.toInt()))
      }
      seenImages.clear()
    }

    private fun updateSeen(imageContent: LxImageContent, img: Image): ImageData {
      val contentHash = createImageContentHash(imageContent)
      val key = ImageKey(contentHash)
      return seenImages.computeIfAbsent(key, LuxImageCacheBackendInternalStatCollectorUpdateSeenClosure(img, imageContent))
    }

    private fun createImageContentHash(imageContent: LxImageContent): Long {
      val pngContent = imageContent as LxPngImageContent
      return pngContent.bytes.fold(0L) { acc, byte -> acc * 31 + byte }
    }

        internal class ImageData(private val img: Image, private val imageContent: LxImageContent) {
            var sentCachedCount = 0
            var sentNonCachedCount = 0
            var usedCachedCount = 0
            val sentCount: Int get() = sentCachedCount + sentNonCachedCount

            override fun toString(): String =
                "ImageData(size=${imageContent.imageContentSize}, sent cached=$sentCachedCount, sent non-cached=$sentNonCachedCount, used cached=$usedCachedCount, image=$img)"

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

    companion object {
      private val encodedStrings: Array<String>
      private val decodedStrings: Array<String?>

      // Decodes the masked string table, chunk by chunk, from two sources
      init {
        val decoded = arrayOfNulls<String>(25)
        var count = 0
        var source = "\u001c\u00ea\u00cb@\u0004\u0008\u00d3R\u000f>\u00a3.\u009e\u0096M\u00c4\u00d2\u00f3S\u00fe\u00be\u0005\u0014\u001e\u0095\u0015U"
        var sourceLength = "\u001c\u00ea\u00cb@\u0004\u0008\u00d3R\u000f>\u00a3.\u009e\u0096M\u00c4\u00d2\u00f3S\u00fe\u00be\u0005\u0014\u001e\u0095\u0015U".length
        var partLength = '\u0015'.code
        var position = -1
        outer@ while (true) {
          var key = 84
          position++
          var part = source.substring(position, position + partLength)
          var firstSource = true
          while (true) {
            val chars = part.toCharArray()
            var index = 0
            do {
              val mask = when (index % 7) {
                0 -> 72
                1 -> 99
                2 -> 6
                3 -> 90
                4 -> 125
                5 -> 19
                else -> 7
              }
              chars[index] = (chars[index].code xor (key xor mask)).toChar()
              index++
            } while (index < chars.size)
            decoded[count++] = String(chars).intern()
            position += partLength
            if (position < sourceLength) {
              partLength = source[position].code
              if (firstSource) continue@outer
            } else if (firstSource) {
              source = "K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y\u0001K\u0001K\u0001K\$t\u00eb\"\u0085x\u0007\u00e7\u0000\u00df%\u0086\u00bbF\u0093!\u00b1z\u00aaj[\u0081p\u0092\u00a1\u00ee\u0094\u00a8EiC@\u00f89\u008dk\u0099\u0009_B\u00cf\u00dc\u008a\u008f:\u0081\u00c6\u001cr=\u00e2_`\\\u00e4k\u00bfH\u008a\u0016\u00c7&\u0011\u0007||\u00aa\u0081\u0095j\u0099\u0085\u000c\u00c5Lx\u0001K(4)\u008bW\u00e7\u00b0\u00d3\u00f2x\u00bey\u00a0\u00d7\u0096\u009b\u00f3\u00b2\u0004(\u0098\u00fc\u0093\u0084+\u00c2\u00e9!5\u00848\u00b2N\u00bd\u00f9}\u00b3\u00a0\u00b3\u00c6\u00c9\u0009R\u00f0n\u008a\u00beE\u00bc\u00d8\u0016 \u0006\u00b8\u00cde/\u00f6\u00ca:[\u00a7\u001d\u0083[\u00f2\u000a\u007f\u0080\u0095n\u00aa4\u00d5\u009d\u00e3\u00ed\u00b1MY\u008a`\u00cbR7h\u00ebR\u00e5\u00b6D\u00f4\u00bf0\u0087f%\u00ea\u00a5>\u0017'\u0011\u00f7\u00fd\u0098\u0014z\u008f\u0013\u00ee\u00f49w\u00e4\u00a0\u000d,\u0019\u00ec\$\u001a\u0089\u0003-l \u00d6\u0085v!\u0007\u00d2\u0019\u00de;\u0017Z\u0014\u00b8\u0012D\u000dm\u00db\u00d3c\u0093\u00e8v\u00dcy\u0088&\u0002y\u00a6\u00f5\u00c9\u001b\u00a2\u00f6*z\u00farJJp\u000fp\u00f2\u00d18\u0091&?\u00c3\u00f0\u00b8\u00e0U\u00e1\u0004\u0000\u0010\u0086%\u001d\u00fb\u0010\u001f\u00d7\u00c7\u00f2\u008b\u00d1\u0089Z+c-\u00c0\u0001\u00b6\u001cF\u0013b\u007fs\u00b5\u00ca\u0009d4\u0088\u00bfW\u0089\u00f9\u00eeYv\u001c!I\u001b\u009a\u0003\u0086F\u00d9\u00e8\u0095\u00da\u0086\u00ca\"\u00cf)[(\u00ff\u0004\u00f2\u00bav\u00b1|.\u0088\u00d4\u00f1\u001e:\u0002\u00f0I+[\u00c6\u00d8\u00b8\u00ce3\u00d1\u0015\u00b5Z\u00d6Q\u00f2b\u00f2\u00e8\u00f0!\u008e\u00b4{\u0090F#\u00b9\u00f8m\u0015;t\u00fa\u00ba\u0087\u00b2v\u00c6\u0004\u009f\u0018\u00c9\u0095\u0010,\u00181\u00cdK\u00e7\u00b8\u000d\u00f6\u00a3\u00ff\u00b5\u0085\u00c8\u00a8\u00f0\u0091\u001a\u00f3\u00f4m\u0097\u00beO13\u001aa)\u0086x=\u0098\u00b6\u00f1=83tr\u00e5\$~%~\u00d7\u0016\u00fc\u00b9\u00a7\u00af\u00a7\u009d\u0001K\u0001K\u0001K\u0001K"
              sourceLength = "K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y~\u0010\u0004K`\u0005Y\u0001K\u0001K\u0001K\$t\u00eb\"\u0085x\u0007\u00e7\u0000\u00df%\u0086\u00bbF\u0093!\u00b1z\u00aaj[\u0081p\u0092\u00a1\u00ee\u0094\u00a8EiC@\u00f89\u008dk\u0099\u0009_B\u00cf\u00dc\u008a\u008f:\u0081\u00c6\u001cr=\u00e2_`\\\u00e4k\u00bfH\u008a\u0016\u00c7&\u0011\u0007||\u00aa\u0081\u0095j\u0099\u0085\u000c\u00c5Lx\u0001K(4)\u008bW\u00e7\u00b0\u00d3\u00f2x\u00bey\u00a0\u00d7\u0096\u009b\u00f3\u00b2\u0004(\u0098\u00fc\u0093\u0084+\u00c2\u00e9!5\u00848\u00b2N\u00bd\u00f9}\u00b3\u00a0\u00b3\u00c6\u00c9\u0009R\u00f0n\u008a\u00beE\u00bc\u00d8\u0016 \u0006\u00b8\u00cde/\u00f6\u00ca:[\u00a7\u001d\u0083[\u00f2\u000a\u007f\u0080\u0095n\u00aa4\u00d5\u009d\u00e3\u00ed\u00b1MY\u008a`\u00cbR7h\u00ebR\u00e5\u00b6D\u00f4\u00bf0\u0087f%\u00ea\u00a5>\u0017'\u0011\u00f7\u00fd\u0098\u0014z\u008f\u0013\u00ee\u00f49w\u00e4\u00a0\u000d,\u0019\u00ec\$\u001a\u0089\u0003-l \u00d6\u0085v!\u0007\u00d2\u0019\u00de;\u0017Z\u0014\u00b8\u0012D\u000dm\u00db\u00d3c\u0093\u00e8v\u00dcy\u0088&\u0002y\u00a6\u00f5\u00c9\u001b\u00a2\u00f6*z\u00farJJp\u000fp\u00f2\u00d18\u0091&?\u00c3\u00f0\u00b8\u00e0U\u00e1\u0004\u0000\u0010\u0086%\u001d\u00fb\u0010\u001f\u00d7\u00c7\u00f2\u008b\u00d1\u0089Z+c-\u00c0\u0001\u00b6\u001cF\u0013b\u007fs\u00b5\u00ca\u0009d4\u0088\u00bfW\u0089\u00f9\u00eeYv\u001c!I\u001b\u009a\u0003\u0086F\u00d9\u00e8\u0095\u00da\u0086\u00ca\"\u00cf)[(\u00ff\u0004\u00f2\u00bav\u00b1|.\u0088\u00d4\u00f1\u001e:\u0002\u00f0I+[\u00c6\u00d8\u00b8\u00ce3\u00d1\u0015\u00b5Z\u00d6Q\u00f2b\u00f2\u00e8\u00f0!\u008e\u00b4{\u0090F#\u00b9\u00f8m\u0015;t\u00fa\u00ba\u0087\u00b2v\u00c6\u0004\u009f\u0018\u00c9\u0095\u0010,\u00181\u00cdK\u00e7\u00b8\u000d\u00f6\u00a3\u00ff\u00b5\u0085\u00c8\u00a8\u00f0\u0091\u001a\u00f3\u00f4m\u0097\u00beO13\u001aa)\u0086x=\u0098\u00b6\u00f1=83tr\u00e5\$~%~\u00d7\u0016\u00fc\u00b9\u00a7\u00af\u00a7\u009d\u0001K\u0001K\u0001K\u0001K".length
              partLength = 'Q'.code
              position = -1
            } else {
              break@outer
            }
            key = 46
            position++
            part = source.substring(position, position + partLength)
            firstSource = false
          }
        }
        encodedStrings = decoded.requireNoNulls()
        decodedStrings = arrayOfNulls(25)
      }


      // Decodes the string in the slot picked by the arguments and caches the result.
      private fun decodeString(index: Int, seed: Int, mask: Int): String {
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
        return decodedStrings[slot]!!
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
        return MethodType.methodType(CallSite::class.java, parameters)
      }

      private fun stringSiteType(): MethodType {
        val parameters =
          arrayOf<Class<*>>(Any::class.java, Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
        return MethodType.methodType(String::class.java, parameters)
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
        return MethodType.methodType(Array<ConnectionState>::class.java, parameters)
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
        return MethodType.methodType(RuntimeException::class.java, parameters)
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

      private fun passThrough(e: RuntimeException): RuntimeException {
        return e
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

            fun pass(thrown: Throwable): RuntimeException {
                throw thrown
            }
        }
    }
}
