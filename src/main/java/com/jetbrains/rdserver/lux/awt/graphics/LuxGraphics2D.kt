package com.jetbrains.rdserver.lux.awt.graphics

import com.intellij.ui.JBColor
import com.jetbrains.GraphicsUtils
import com.jetbrains.JBR
import com.jetbrains.rd.platform.codeWithMe.lux.LuxTransform
import com.jetbrains.rd.platform.codeWithMe.lux.XorCompositeStub
import com.jetbrains.rd.platform.codeWithMe.lux.awt.LuxGraphicsState
import com.jetbrains.rdserver.lux.awt.pipe.LuxGraphicsPipe
import java.awt.AlphaComposite
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Composite
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.Image
import java.awt.Paint
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.Shape
import java.awt.Stroke
import java.awt.font.FontRenderContext
import java.awt.font.GlyphVector
import java.awt.geom.AffineTransform
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.awt.image.BufferedImageOp
import java.awt.image.ImageObserver
import java.awt.image.RenderedImage
import java.awt.image.renderable.RenderableImage
import java.text.AttributedCharacterIterator
import kotlin.math.floor
import sun.font.FontDesignMetrics

/**
 * Graphics that forwards every drawing call to a [LuxGraphicsPipe] and keeps the current AWT state,
 * which can be captured with [getState].
 */
@Suppress("unused")
class LuxGraphics2D private constructor(

  /**
   * The component this graphics draws for.
   */
  private val _target: Component,

  /**
   * The pipe that receives the drawing calls.
   */
  private val _luxPipe: LuxGraphicsPipe,

  private var _configuration: GraphicsConfiguration,

  /**
   * The current transform
   */
  private val _transform: AffineTransform,

  /**
   * The clip applied by the user, kept in transformed coordinates
   */
  private var _userClip: Shape?,

  private var _foregroundColor: Color,

  private var _backgroundColor: Color,

  private var _font: Font,

  private var _fractionalMetrics: Boolean,

  private var _textAliasing: Boolean,

  private var _composite: Composite,

  private var _stroke: Stroke,

  private var _paint: Paint
) : Graphics2D(), GraphicsUtils.ConstrainableGraphics2D {

  companion object {
    private var flag: Int = 0

    // Strings of this class are stored encoded and decoded lazily on first use.
    private val encodedStrings: Array<String?> = readStrings(29, "", 2, 49, "", 21, 83) { position ->
      when (position % 7) {
        0 -> 21
        1 -> 90
        2 -> 74
        3 -> 71
        4 -> 108
        5 -> 23
        else -> 11
      }
    }
    private val decodedStrings: Array<String?> = arrayOfNulls(29)

    private val companionEncodedStrings: Array<String?> = readStrings(9, "", 6, 89, "", 6, 13) { position ->
      when (position % 7) {
        0 -> 65
        1 -> 45
        2 -> 112
        3 -> 48
        4 -> 91
        5 -> 66
        else -> 61
      }
    }
    private val companionDecodedStrings: Array<String?> = arrayOfNulls(9)

    /**
     * @param target root component
     * @param pipe pipe
     * @return instance of LuxGraphics2D
     */
    @Suppress("SameParameterValue")
    fun create(target: Component, pipe: LuxGraphicsPipe): LuxGraphics2D {
      val gc = target.graphicsConfiguration
      val transform = AffineTransform(gc.defaultTransform)
      return LuxGraphics2D(
        target,
        pipe,
        gc,
        transform,
        null,
        JBColor.CYAN,
        JBColor.MAGENTA,
        Font(decodeCompanionString(-922339590 + 58980, 922339590 - 57971, 21211921210240L.toInt()), Font.PLAIN, 12),
        true,
        true,
        AlphaComposite.SrcOver,
        BasicStroke(),
        JBColor.YELLOW
      )
    }

    /**
     * Wraps the graphics into JBR's constrainable graphics when JBR graphics utils are available,
     * otherwise returns the graphics itself.
     *
     * @param luxGraphics instance of LuxGraphics2D
     * @return instance of Graphics2D or subclass
     */
    private fun wrapToRealGraphics(luxGraphics: LuxGraphics2D): Graphics2D {
      val graphicsUtils = JBR.getGraphicsUtils() ?: return luxGraphics
      return graphicsUtils.createConstrainableGraphics(luxGraphics, luxGraphics)
    }

    /**
     * Splits the two encoded parts into length-prefixed chunks and unmasks each chunk.
     */
    private fun readStrings(
      count: Int,
      firstPart: String,
      firstChunkLength: Int,
      firstKey: Int,
      secondPart: String,
      secondChunkLength: Int,
      secondKey: Int,
      positionKey: (Int) -> Int
    ): Array<String?> {
      val strings = arrayOfNulls<String>(count)
      val next = readPart(strings, 0, firstPart, firstChunkLength, firstKey, positionKey)
      readPart(strings, next, secondPart, secondChunkLength, secondKey, positionKey)
      return strings
    }

    private fun readPart(
      strings: Array<String?>,
      firstIndex: Int,
      data: String,
      firstChunkLength: Int,
      partKey: Int,
      positionKey: (Int) -> Int
    ): Int {
      var next = firstIndex
      var start = 0
      var chunkLength = firstChunkLength
      while (true) {
        val chars = data.substring(start, start + chunkLength).toCharArray()
        for (position in chars.indices) {
          chars[position] = (chars[position].code xor (partKey xor positionKey(position))).toChar()
        }
        strings[next++] = String(chars).intern()
        start += chunkLength
        if (start >= data.length) {
          return next
        }
        chunkLength = data[start].code
        start++
      }
    }

    private fun decodeEntry(
      encoded: Array<String?>,
      decoded: Array<String?>,
      index: Int,
      mixed: Int,
      tableKey: (Int) -> Int
    ): String {
      val chars = encoded[index]!!.toCharArray()
      val key = tableKey(chars[0].code and 0xff)
      var evenKey = (mixed and 0xff) - key
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - key
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val text = String(chars).intern()
      decoded[index] = text
      return text
    }

    private fun decodeString(selector: Int, seed: Int, salt: Int): String {
      val index = (selector xor salt xor 0xfffff34d.toInt()) and 0xffff
      return decodedStrings[index] ?: decodeEntry(encodedStrings, decodedStrings, index, seed xor salt) { value ->
        when (value) {
          0 -> 45
          1 -> 134
          2 -> 102
          3 -> 98
          4 -> 233
          5 -> 16
          6 -> 63
          7 -> 218
          8 -> 68
          9 -> 62
          10 -> 147
          11 -> 192
          12 -> 231
          13 -> 131
          14 -> 93
          15 -> 81
          16 -> 24
          17 -> 97
          18 -> 100
          19 -> 116
          20 -> 30
          21 -> 53
          22 -> 157
          23 -> 195
          24 -> 211
          25 -> 167
          26 -> 209
          27 -> 78
          28 -> 249
          29 -> 245
          30 -> 217
          31 -> 199
          32 -> 90
          33 -> 40
          34 -> 158
          35 -> 193
          36 -> 49
          37 -> 11
          38 -> 4
          39 -> 14
          40 -> 253
          41 -> 33
          42 -> 188
          43 -> 85
          44 -> 22
          45 -> 198
          46 -> 172
          47 -> 84
          48 -> 182
          49 -> 154
          50 -> 139
          51 -> 145
          52 -> 77
          53 -> 120
          54 -> 163
          55 -> 146
          56 -> 232
          57 -> 174
          58 -> 19
          59 -> 110
          60 -> 156
          61 -> 1
          62 -> 204
          63 -> 75
          64 -> 28
          65 -> 109
          66 -> 152
          67 -> 127
          68 -> 135
          69 -> 178
          70 -> 48
          71 -> 207
          72 -> 31
          73 -> 108
          74 -> 238
          75 -> 12
          76 -> 151
          77 -> 191
          78 -> 80
          79 -> 248
          80 -> 128
          81 -> 216
          82 -> 3
          83 -> 138
          84 -> 7
          85 -> 129
          86 -> 99
          87 -> 124
          88 -> 70
          89 -> 69
          90 -> 25
          91 -> 54
          92 -> 133
          93 -> 6
          94 -> 226
          95 -> 241
          96 -> 239
          97 -> 89
          98 -> 37
          99 -> 61
          100 -> 230
          101 -> 55
          102 -> 247
          103 -> 101
          104 -> 60
          105 -> 214
          106 -> 170
          107 -> 250
          108 -> 67
          109 -> 88
          110 -> 59
          111 -> 177
          112 -> 140
          113 -> 38
          114 -> 130
          115 -> 186
          116 -> 143
          117 -> 229
          118 -> 82
          119 -> 208
          120 -> 244
          121 -> 13
          122 -> 43
          123 -> 206
          124 -> 197
          125 -> 52
          126 -> 58
          127 -> 119
          128 -> 161
          129 -> 203
          130 -> 187
          131 -> 254
          132 -> 153
          133 -> 171
          134 -> 96
          135 -> 255
          136 -> 18
          137 -> 57
          138 -> 155
          139 -> 164
          140 -> 21
          141 -> 95
          142 -> 160
          143 -> 236
          144 -> 136
          145 -> 17
          146 -> 92
          147 -> 34
          148 -> 76
          149 -> 44
          150 -> 46
          151 -> 213
          152 -> 159
          153 -> 112
          154 -> 234
          155 -> 9
          156 -> 148
          157 -> 32
          158 -> 176
          159 -> 20
          160 -> 246
          161 -> 105
          162 -> 123
          163 -> 220
          164 -> 10
          165 -> 72
          166 -> 166
          167 -> 29
          168 -> 50
          169 -> 215
          170 -> 0
          171 -> 35
          172 -> 219
          173 -> 8
          174 -> 202
          175 -> 179
          176 -> 115
          177 -> 205
          178 -> 86
          179 -> 251
          180 -> 222
          181 -> 106
          182 -> 228
          183 -> 237
          184 -> 201
          185 -> 194
          186 -> 5
          187 -> 175
          188 -> 169
          189 -> 185
          190 -> 189
          191 -> 141
          192 -> 104
          193 -> 114
          194 -> 26
          195 -> 190
          196 -> 125
          197 -> 224
          198 -> 122
          199 -> 39
          200 -> 168
          201 -> 71
          202 -> 196
          203 -> 66
          204 -> 111
          205 -> 132
          206 -> 242
          207 -> 183
          208 -> 227
          209 -> 41
          210 -> 27
          211 -> 149
          212 -> 142
          213 -> 240
          214 -> 210
          215 -> 107
          216 -> 162
          217 -> 137
          218 -> 223
          219 -> 173
          220 -> 118
          221 -> 235
          222 -> 165
          223 -> 87
          224 -> 121
          225 -> 212
          226 -> 73
          227 -> 65
          228 -> 252
          229 -> 83
          230 -> 15
          231 -> 117
          232 -> 79
          233 -> 91
          234 -> 42
          235 -> 103
          236 -> 243
          237 -> 56
          238 -> 184
          239 -> 150
          240 -> 36
          241 -> 113
          242 -> 181
          243 -> 200
          244 -> 2
          245 -> 144
          246 -> 51
          247 -> 23
          248 -> 74
          249 -> 94
          250 -> 126
          251 -> 47
          252 -> 180
          253 -> 221
          254 -> 64
          else -> 225
        }
      }
    }

    private fun decodeCompanionString(selector: Int, seed: Int, salt: Int): String {
      val index = (selector xor salt xor 0x46db) and 0xffff
      return companionDecodedStrings[index]
        ?: decodeEntry(companionEncodedStrings, companionDecodedStrings, index, seed xor salt) { value ->
          when (value) {
            0 -> 118
            1 -> 141
            2 -> 213
            3 -> 236
            4 -> 30
            5 -> 163
            6 -> 218
            7 -> 228
            8 -> 204
            9 -> 239
            10 -> 209
            11 -> 131
            12 -> 137
            13 -> 144
            14 -> 44
            15 -> 50
            16 -> 168
            17 -> 241
            18 -> 222
            19 -> 79
            20 -> 24
            21 -> 57
            22 -> 128
            23 -> 154
            24 -> 178
            25 -> 249
            26 -> 165
            27 -> 61
            28 -> 191
            29 -> 238
            30 -> 234
            31 -> 181
            32 -> 69
            33 -> 120
            34 -> 232
            35 -> 86
            36 -> 113
            37 -> 147
            38 -> 162
            39 -> 231
            40 -> 171
            41 -> 75
            42 -> 17
            43 -> 125
            44 -> 7
            45 -> 212
            46 -> 108
            47 -> 76
            48 -> 158
            49 -> 15
            50 -> 242
            51 -> 92
            52 -> 6
            53 -> 170
            54 -> 148
            55 -> 84
            56 -> 31
            57 -> 13
            58 -> 119
            59 -> 219
            60 -> 188
            61 -> 102
            62 -> 201
            63 -> 253
            64 -> 169
            65 -> 5
            66 -> 225
            67 -> 26
            68 -> 183
            69 -> 159
            70 -> 9
            71 -> 90
            72 -> 111
            73 -> 42
            74 -> 166
            75 -> 243
            76 -> 175
            77 -> 97
            78 -> 87
            79 -> 39
            80 -> 187
            81 -> 28
            82 -> 176
            83 -> 149
            84 -> 0
            85 -> 80
            86 -> 233
            87 -> 88
            88 -> 173
            89 -> 138
            90 -> 237
            91 -> 25
            92 -> 197
            93 -> 227
            94 -> 153
            95 -> 145
            96 -> 226
            97 -> 2
            98 -> 104
            99 -> 20
            100 -> 146
            101 -> 193
            102 -> 64
            103 -> 47
            104 -> 229
            105 -> 217
            106 -> 250
            107 -> 55
            108 -> 122
            109 -> 123
            110 -> 248
            111 -> 4
            112 -> 19
            113 -> 246
            114 -> 83
            115 -> 177
            116 -> 41
            117 -> 37
            118 -> 18
            119 -> 43
            120 -> 70
            121 -> 46
            122 -> 32
            123 -> 35
            124 -> 134
            125 -> 51
            126 -> 240
            127 -> 12
            128 -> 214
            129 -> 99
            130 -> 255
            131 -> 150
            132 -> 174
            133 -> 40
            134 -> 74
            135 -> 211
            136 -> 155
            137 -> 82
            138 -> 184
            139 -> 34
            140 -> 215
            141 -> 203
            142 -> 60
            143 -> 103
            144 -> 124
            145 -> 121
            146 -> 254
            147 -> 106
            148 -> 110
            149 -> 186
            150 -> 235
            151 -> 221
            152 -> 115
            153 -> 244
            154 -> 38
            155 -> 200
            156 -> 172
            157 -> 100
            158 -> 195
            159 -> 189
            160 -> 81
            161 -> 45
            162 -> 89
            163 -> 58
            164 -> 127
            165 -> 167
            166 -> 210
            167 -> 196
            168 -> 36
            169 -> 126
            170 -> 142
            171 -> 164
            172 -> 95
            173 -> 29
            174 -> 11
            175 -> 93
            176 -> 96
            177 -> 252
            178 -> 198
            179 -> 192
            180 -> 190
            181 -> 27
            182 -> 59
            183 -> 205
            184 -> 152
            185 -> 53
            186 -> 116
            187 -> 107
            188 -> 105
            189 -> 52
            190 -> 49
            191 -> 207
            192 -> 139
            193 -> 135
            194 -> 230
            195 -> 202
            196 -> 63
            197 -> 10
            198 -> 91
            199 -> 101
            200 -> 94
            201 -> 143
            202 -> 199
            203 -> 114
            204 -> 223
            205 -> 62
            206 -> 3
            207 -> 208
            208 -> 66
            209 -> 77
            210 -> 245
            211 -> 180
            212 -> 109
            213 -> 220
            214 -> 179
            215 -> 194
            216 -> 98
            217 -> 112
            218 -> 72
            219 -> 129
            220 -> 54
            221 -> 48
            222 -> 132
            223 -> 157
            224 -> 8
            225 -> 71
            226 -> 14
            227 -> 117
            228 -> 133
            229 -> 1
            230 -> 16
            231 -> 22
            232 -> 65
            233 -> 56
            234 -> 161
            235 -> 67
            236 -> 33
            237 -> 185
            238 -> 136
            239 -> 130
            240 -> 247
            241 -> 156
            242 -> 251
            243 -> 206
            244 -> 140
            245 -> 151
            246 -> 23
            247 -> 224
            248 -> 160
            249 -> 182
            250 -> 85
            251 -> 68
            252 -> 78
            253 -> 21
            254 -> 73
            else -> 216
          }
        }
    }

    @JvmStatic
    fun setFlag(value: Int) {
      LuxGraphics2D.flag = value
    }

    @JvmStatic
    fun getFlag(): Int {
      return LuxGraphics2D.flag
    }

    @JvmStatic
    fun computeFlagCode(): Int {
      val i = getFlag()
      return if (i == 0) {
        88
      } else {
        0
      }
    }

  }

  override fun create(): Graphics {
    return LuxGraphics2D.wrapToRealGraphics(
      LuxGraphics2D(
        _target,
        _luxPipe,
        _configuration,
        AffineTransform(_transform),
        _userClip,
        _foregroundColor,
        _backgroundColor,
        _font,
        _fractionalMetrics,
        _textAliasing,
        _composite,
        _stroke,
        _paint
      )
    )
  }

  override fun getDeviceConfiguration(): GraphicsConfiguration = _configuration

  fun setDeviceConfiguration(gc: LuxGraphicsConfiguration) {
    _configuration = gc
    _transform.setTransform(gc.defaultTransform)
  }

  override fun getColor() = _foregroundColor

  override fun setColor(c: Color?) {
    if (c == null) return
    _foregroundColor = c
    _paint = c
  }

  override fun getFont() = _font

  override fun setFont(font: Font?) {
    if (font == null) return
    if (font != _font) {
      _font = font
    }
  }

  override fun getFontMetrics(font: Font): FontMetrics = FontDesignMetrics.getMetrics(font, fontRenderContext)

  override fun setXORMode(color: Color?) {
    if (color == null) return
    composite = XorCompositeStub(color)
  }

  override fun setPaintMode() {
    composite = AlphaComposite.SrcOver
  }

  override fun getComposite() = _composite

  override fun setComposite(comp: Composite?) {
    if (comp == null) return
    _composite = comp
  }

  override fun getPaint() = _paint

  override fun setPaint(paint: Paint?) {
    if (paint == null) return
    if(paint is Color) {
      color = paint
      return
    }
    _paint = paint
  }

  override fun getStroke() = _stroke

  override fun setStroke(s: Stroke?) {
    if (s == null) return
    _stroke = s
  }

  override fun getBackground() = _backgroundColor

  override fun setBackground(color: Color?) {
    if (color == null) return
    _backgroundColor = color
  }

  override fun getClipBounds(): Rectangle? {
    return clip?.bounds
  }

  override fun clipRect(x: Int, y: Int, width: Int, height: Int) {
    clip(Rectangle(x, y, width, height))
  }

  override fun setClip(x: Int, y: Int, width: Int, height: Int) {
    clip = Rectangle(x, y, width, height)
  }

  override fun setClip(clip: Shape?) {
    _userClip = LuxTransform.transformShape(clip, _transform)
  }

  override fun getClip(): Shape? {
    val transform = _transform.createInverse()
    return LuxTransform.transformShape(_userClip, transform)
  }

  override fun clip(s: Shape?) {
    _userClip = LuxTransform.intersectShapes(
      _userClip,
      LuxTransform.transformShape(s, _transform)
    )!!
  }

  override fun drawImage(img: Image, x: Int, y: Int, observer: ImageObserver?): Boolean {
    return _luxPipe.drawImage(this, img, x, y, null, null, observer)
  }

  override fun drawImage(img: Image, x: Int, y: Int, bgcolor: Color?, observer: ImageObserver?): Boolean {
    return _luxPipe.drawImage(this, img, x, y, bgcolor, null, observer)
  }

  override fun drawImage(img: Image, x: Int, y: Int, width: Int, height: Int, bgcolor: Color?, observer: ImageObserver?): Boolean {
    return _luxPipe.drawImage(this, img, x, y, width, height, bgcolor, null, observer)
  }

  override fun drawImage(img: Image, x: Int, y: Int, width: Int, height: Int, observer: ImageObserver?): Boolean {
    return _luxPipe.drawImage(this, img, x, y, width, height, null, null, observer)
  }

  override fun drawImage(img: Image, dx1: Int, dy1: Int, dx2: Int, dy2: Int, sx1: Int, sy1: Int, sx2: Int, sy2: Int, observer: ImageObserver?): Boolean {
    return _luxPipe.drawImage(this, img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, null, observer)
  }

  override fun drawImage(img: Image, dx1: Int, dy1: Int, dx2: Int, dy2: Int, sx1: Int, sy1: Int, sx2: Int, sy2: Int, bgcolor: Color?, observer: ImageObserver?): Boolean {
    return _luxPipe.drawImage(this, img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, null, observer)
  }

  override fun drawRenderedImage(img: RenderedImage, xform: AffineTransform) {
    _luxPipe.drawRenderedImage(this, img, xform)
  }

  override fun drawRenderableImage(img: RenderableImage, xform: AffineTransform) {
    _luxPipe.drawRenderableImage(this, img, xform)
  }

  override fun drawImage(img: Image, xform: AffineTransform?, obs: ImageObserver?): Boolean {
    return _luxPipe.drawImage(this, img, xform, obs)
  }

  override fun drawImage(img: BufferedImage, op: BufferedImageOp?, x: Int, y: Int) {
    _luxPipe.drawImage(this, img, op, x, y)
  }

  override fun hit(rect: Rectangle, s: Shape, onStroke: Boolean): Boolean {
    val shape = if (onStroke) _stroke.createStrokedShape(s) else s
    return shape.intersects(rect)
  }

  override fun draw(shape: Shape) {
    _luxPipe.draw(this, shape)
  }

  override fun fill(shape: Shape) {
    _luxPipe.fill(this, shape)
  }

  override fun clearRect(x: Int, y: Int, width: Int, height: Int) {
    TODO(decodeString(461890680 - 18089, -461890680 - -12427, 95850323275401L.toInt()))
  }

  override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
    _luxPipe.drawLine(this, x1, y1, x2, y2)
  }

  override fun drawRect(x: Int, y: Int, width: Int, height: Int) {
    _luxPipe.drawRect(this, x, y, width, height)
  }

  override fun drawRoundRect(x: Int, y: Int, width: Int, height: Int, arcWidth: Int, arcHeight: Int) {
    _luxPipe.drawRoundRect(this, x, y, width, height, arcWidth, arcHeight)
  }

  override fun drawOval(x: Int, y: Int, width: Int, height: Int) {
    _luxPipe.drawOval(this, x, y, width, height)
  }

  override fun drawArc(x: Int, y: Int, width: Int, height: Int, startAngle: Int, arcAngle: Int) {
    _luxPipe.drawArc(this, x, y, width, height, startAngle, arcAngle)
  }

  override fun drawPolyline(xPoints: IntArray, yPoints: IntArray, nPoints: Int) {
    _luxPipe.drawPolyline(this, xPoints, yPoints, nPoints)
  }

  override fun drawPolygon(xPoints: IntArray, yPoints: IntArray, nPoints: Int) {
    _luxPipe.drawPolygon(this, xPoints, yPoints, nPoints)
  }

  override fun fillRect(x: Int, y: Int, width: Int, height: Int) {
    _luxPipe.fillRect(this, x, y, width, height)
  }

  override fun fillRoundRect(x: Int, y: Int, width: Int, height: Int, arcWidth: Int, arcHeight: Int) {
    _luxPipe.fillRoundRect(this, x, y, width, height, arcWidth, arcHeight)
  }

  override fun fillOval(x: Int, y: Int, width: Int, height: Int) {
    _luxPipe.fillOval(this, x, y, width, height)
  }

  override fun fillArc(x: Int, y: Int, width: Int, height: Int, startAngle: Int, arcAngle: Int) {
    _luxPipe.fillArc(this, x, y, width, height, startAngle, arcAngle)
  }

  override fun fillPolygon(xPoints: IntArray, yPoints: IntArray, nPoints: Int) {
    _luxPipe.fillPolygon(this, xPoints, yPoints, nPoints)
  }

  override fun copyArea(x: Int, y: Int, w: Int, h: Int, dx: Int, dy: Int) {
    _luxPipe.copyArea(this, x, y, w, h, dx, dy)
  }

  override fun drawChars(data: CharArray, offset: Int, length: Int, x: Int, y: Int) {
    _luxPipe.drawChars(this, data, offset, length, x, y)
  }

  override fun drawGlyphVector(g: GlyphVector, x: Float, y: Float) {
    _luxPipe.drawGlyphVector(this, g, x, y)
  }

  override fun drawString(str: String, x: Int, y: Int) {
    _luxPipe.drawString(this, str, x, y)
  }

  override fun drawString(str: String, x: Float, y: Float) {
    _luxPipe.drawString(this, str, x, y)
  }

  override fun drawString(iterator: AttributedCharacterIterator, x: Int, y: Int) {
    _luxPipe.drawString(this, iterator, x, y)
  }

  override fun drawString(iterator: AttributedCharacterIterator?, x: Float, y: Float) {
    _luxPipe.drawString(this, iterator, x, y)
  }

  override fun setRenderingHint(hintKey: RenderingHints.Key, hintValue: Any?) {
    addRenderingHints(mapOf(hintKey to hintValue))
  }

  override fun addRenderingHints(hints: Map<*, *>) {
    val text = hints[RenderingHints.KEY_TEXT_ANTIALIASING]
    if (text != null) {
      if (text == RenderingHints.VALUE_TEXT_ANTIALIAS_OFF) {
        _textAliasing = false
      } else {
        _textAliasing = true
      }
    }
    val fract = hints[RenderingHints.KEY_FRACTIONALMETRICS]
    if (fract != null) {
      _fractionalMetrics = fract != RenderingHints.VALUE_FRACTIONALMETRICS_OFF
    }
  }

  override fun setRenderingHints(hints: Map<*, *>) {
    _textAliasing = false
    _fractionalMetrics = false
    addRenderingHints(hints)
  }

  override fun getRenderingHint(hintKey: RenderingHints.Key) = renderingHints[hintKey]

  override fun getRenderingHints(): RenderingHints {
    val map = mutableMapOf<RenderingHints.Key, Any>()
    val text: Any = if (_textAliasing) RenderingHints.VALUE_TEXT_ANTIALIAS_ON else RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
    map[RenderingHints.KEY_TEXT_ANTIALIASING] = text
    val fract: Any = if (_fractionalMetrics) RenderingHints.VALUE_FRACTIONALMETRICS_ON else RenderingHints.VALUE_FRACTIONALMETRICS_OFF
    map[RenderingHints.KEY_FRACTIONALMETRICS] = fract
    return RenderingHints(map)
  }

  override fun getFontRenderContext(): FontRenderContext = FontRenderContext(_transform, _textAliasing, _fractionalMetrics)

  override fun translate(x: Int, y: Int) {
    translate(x.toDouble(), y.toDouble())
  }

  override fun translate(tx: Double, ty: Double) {
    _transform.translate(tx, ty)
  }

  override fun rotate(theta: Double) {
    _transform.rotate(theta)
  }

  override fun rotate(theta: Double, x: Double, y: Double) {
    _transform.rotate(theta, x, y)
  }

  override fun scale(sx: Double, sy: Double) {
    _transform.scale(sx, sy)
  }

  override fun shear(shx: Double, shy: Double) {
    _transform.shear(shx, shy)
  }

  override fun transform(tx: AffineTransform?) {
    tx ?: return
    _transform.concatenate(tx)
  }

  override fun setTransform(tx: AffineTransform?) {
    tx ?: return
    _transform.setTransform(tx)
  }

  override fun getTransform() = AffineTransform(_transform)

  fun getDestination(): Any {
    return _target
  }

  override fun constrain(region: Rectangle2D?) {
    region ?: return
    translate(region.x, region.y)
    clipRect(0, 0, floor(region.width).toInt(), floor(region.height).toInt())
  }

  override fun constrain(x: Int, y: Int, w: Int, h: Int) {
    translate(x, y)
    clipRect(0, 0, w, h)
  }

  fun getState() = LuxGraphicsState().also {
    it.foregroundColor = color
    it.backgroundColor = background
    it.transform.setTransform(_transform)
    it.userClip = _userClip
    it.font = font
    it.fractionalMetrics = _fractionalMetrics
    it.textAliasing = _textAliasing
    it.composite = composite
    it.stroke = stroke
    it.paint = paint
  }

  override fun dispose() {}
}
