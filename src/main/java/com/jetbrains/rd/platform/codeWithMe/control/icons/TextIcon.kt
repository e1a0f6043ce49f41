package com.jetbrains.rd.platform.codeWithMe.control.icons

import com.intellij.util.ui.UIUtilities
import com.jetbrains.rd.ide.model.IdeModelBootstrap
import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import javax.swing.Icon
import javax.swing.JComponent

class TextIcon private constructor(
  var text: String,
  var color: Color? = null,
  private var fontFunc: (() -> Font)? = null,
  val component: Component? = null,
  val width: (() -> Int)? = null,
  val height: (() -> Int)? = null
) : Icon {

  /** Auto calculates icon dimensions based on given [text] and [fontFunc]. */
  constructor(
    component: Component, text: String, color: Color? = null, fontFunc: (() -> Font)? = null
  ) : this(text, color, fontFunc, component)

  constructor(
    width: () -> Int, height: () -> Int, text: String, color: Color? = null, fontFunc: (() -> Font)? = null
  ) : this(text, color, fontFunc, width = width, height = height)

  override fun getIconHeight(): Int {
    val seed = 66691762756146L
    // A null token ignores the given height and font and measures with the component's font.
    val token = iconHeightSite(1849699955438419956L, seed)
    val height = height
    return when {
      token == null || height == null -> {
        val c = component ?: return 0
        val customFont = if (token != null) {
          try {
            fontFunc?.invoke()
          } catch (e: RuntimeException) {
            throw exceptionSite(5, e, 1848797918895897528L, seed)
          }
        } else null
        val font = customFont ?: c.font
        try {
          return c.getFontMetrics(font)?.height ?: 0
        } catch (e: RuntimeException) {
          throw exceptionSite(6, e, 1848797918895897528L, seed)
        }
      }
      else -> height()
    }
  }

  override fun getIconWidth(): Int {
    val seed = 77439486978040L
    // A null token ignores the given width and font and measures with the component's font.
    val token = iconWidthSite(-1990293589028076994L, seed)
    val width = width
    return when {
      token == null || width == null -> {
        val c = component ?: return 0
        val customFont = if (token != null) {
          try {
            fontFunc?.invoke()
          } catch (e: RuntimeException) {
            throw exceptionSite(17, e, -1989952077936359822L, seed)
          }
        } else null
        val font = customFont ?: c.font
        try {
          return c.getFontMetrics(font)?.stringWidth(text) ?: 0
        } catch (e: RuntimeException) {
          throw exceptionSite(18, e, -1989952077936359822L, seed)
        }
      }
      else -> width()
    }
  }

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val seed = 18655658269350L
    val graphics = g.create() as Graphics2D
    // A null token skips the custom font and color.
    val token = paintIconSite(6430955684312924000L, seed)
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

    val xF = x.toFloat()
    val yF = y.toFloat()

    if (token != null) fontFunc?.let { graphics.font = it() }

    val frc = graphics .fontRenderContext
    val glyph = graphics .font.createGlyphVector(frc, text)
    val gBounds = glyph .visualBounds
    val centerX = xF + ((iconWidth.toFloat() - gBounds.width.toFloat()) / 2 - gBounds .x.toFloat ())
    val centerY = yF + ((iconHeight.toFloat() - gBounds.height.toFloat()) / 2 - gBounds .y.toFloat ())

    if (token != null && color != null) graphics .color = color
    try {
      UIUtilities.drawChars(c as JComponent?, graphics, text.toCharArray(), 0, text.length, centerX, centerY)

      graphics.dispose()
      if (token == null) paintIconExitSite(arrayOfNulls<String>(4), 6455216034740419308L, seed)
    } catch (e: RuntimeException) {
      throw exceptionSite(12, e, 6430036053409872684L, seed)
    }
  }

  private companion object {

    private val encodedStrings: Array<String?>

    private val decodedCache: Array<String?> = arrayOfNulls(11)

    init {
      val segments = arrayOfNulls<String>(11)
      var count = 0
      var blob = "\u0015J\u000e^Sz\u0009"
      var blobLength = "\u0015J\u000e^Sz\u0009".length
      var segmentLength = 7
      var pos = -1
      var key = 82
      var lastBlob = false
      while (true) {
        pos++
        val chars = blob.substring(pos, pos + segmentLength).toCharArray()
        var k = 0
        do {
          chars[k] = (chars[k].code xor (key xor when (k % 7) { 0 -> 106; 1 -> 53; 2 -> 113; 3 -> 33; 4 -> 44; 5 -> 5; else -> 118 })).toChar()
          k++
        } while (k < chars.size)
        segments[count++] = (String(chars) as java.lang.String).intern()
        pos += segmentLength
        if (pos < blobLength) {
          // Each following segment length is stored in front of the segment.
          segmentLength = blob[pos].code
          continue
        }
        if (lastBlob) break
        // Continue with the second table, read under key 57.
        blob = "~!e58\u0011b~!e58\u0011b~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~"
        blobLength = "~!e58\u0011b~!e58\u0011b~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~".length
        segmentLength = 15
        pos = -1
        key = 57
        lastBlob = true
      }
      encodedStrings = segments
    }

    private fun identity(e: RuntimeException): RuntimeException = e

    // Decodes an entry of encodedStrings once and caches the result.
    private fun decodeString(id: Int, key: Int, salt: Int): String {
      val slot = (id xor salt xor 0xffffc3bf.toInt()) and 65_535
      if (decodedCache[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = when (chars[0].code and 255) { 0 -> 220; 1 -> 125; 2 -> 5; 3 -> 116; 4 -> 59; 5 -> 132; 6 -> 93; 7 -> 97; 8 -> 178; 9 -> 101; 10 -> 191; 11 -> 111; 12 -> 144; 13 -> 245; 14 -> 213; 15 -> 40; 16 -> 180; 17 -> 167; 18 -> 128; 19 -> 123; 20 -> 8; 21 -> 52; 22 -> 115; 23 -> 231; 24 -> 46; 25 -> 105; 26 -> 6; 27 -> 12; 28 -> 89; 29 -> 112; 30 -> 71; 31 -> 224; 32 -> 233; 33 -> 235; 34 -> 247; 35 -> 252; 36 -> 168; 37 -> 15; 38 -> 127; 39 -> 227; 40 -> 35; 41 -> 237; 42 -> 78; 43 -> 238; 44 -> 169; 45 -> 124; 46 -> 210; 47 -> 204; 48 -> 251; 49 -> 230; 50 -> 166; 51 -> 81; 52 -> 19; 53 -> 248; 54 -> 43; 55 -> 18; 56 -> 172; 57 -> 142; 58 -> 185; 59 -> 48; 60 -> 205; 61 -> 51; 62 -> 129; 63 -> 160; 64 -> 21; 65 -> 74; 66 -> 28; 67 -> 122; 68 -> 198; 69 -> 206; 70 -> 16; 71 -> 76; 72 -> 7; 73 -> 215; 74 -> 63; 75 -> 162; 76 -> 14; 77 -> 0; 78 -> 58; 79 -> 79; 80 -> 45; 81 -> 33; 82 -> 67; 83 -> 189; 84 -> 234; 85 -> 26; 86 -> 184; 87 -> 20; 88 -> 88; 89 -> 99; 90 -> 92; 91 -> 131; 92 -> 164; 93 -> 226; 94 -> 55; 95 -> 60; 96 -> 44; 97 -> 86; 98 -> 117; 99 -> 103; 100 -> 133; 101 -> 179; 102 -> 240; 103 -> 148; 104 -> 212; 105 -> 83; 106 -> 10; 107 -> 96; 108 -> 130; 109 -> 64; 110 -> 34; 111 -> 54; 112 -> 68; 113 -> 29; 114 -> 149; 115 -> 80; 116 -> 4; 117 -> 197; 118 -> 104; 119 -> 145; 120 -> 87; 121 -> 82; 122 -> 91; 123 -> 126; 124 -> 153; 125 -> 196; 126 -> 186; 127 -> 211; 128 -> 110; 129 -> 242; 130 -> 53; 131 -> 57; 132 -> 94; 133 -> 39; 134 -> 50; 135 -> 181; 136 -> 236; 137 -> 100; 138 -> 32; 139 -> 174; 140 -> 114; 141 -> 27; 142 -> 199; 143 -> 121; 144 -> 228; 145 -> 218; 146 -> 195; 147 -> 177; 148 -> 147; 149 -> 98; 150 -> 170; 151 -> 143; 152 -> 73; 153 -> 38; 154 -> 75; 155 -> 61; 156 -> 95; 157 -> 154; 158 -> 163; 159 -> 13; 160 -> 158; 161 -> 221; 162 -> 151; 163 -> 25; 164 -> 229; 165 -> 23; 166 -> 187; 167 -> 70; 168 -> 150; 169 -> 139; 170 -> 90; 171 -> 77; 172 -> 22; 173 -> 159; 174 -> 255; 175 -> 225; 176 -> 155; 177 -> 254; 178 -> 138; 179 -> 253; 180 -> 246; 181 -> 200; 182 -> 113; 183 -> 244; 184 -> 157; 185 -> 222; 186 -> 183; 187 -> 85; 188 -> 207; 189 -> 161; 190 -> 201; 191 -> 202; 192 -> 203; 193 -> 66; 194 -> 232; 195 -> 176; 196 -> 141; 197 -> 239; 198 -> 56; 199 -> 250; 200 -> 146; 201 -> 136; 202 -> 134; 203 -> 175; 204 -> 41; 205 -> 65; 206 -> 107; 207 -> 165; 208 -> 11; 209 -> 209; 210 -> 214; 211 -> 31; 212 -> 72; 213 -> 140; 214 -> 190; 215 -> 135; 216 -> 208; 217 -> 194; 218 -> 106; 219 -> 241; 220 -> 37; 221 -> 2; 222 -> 17; 223 -> 120; 224 -> 30; 225 -> 188; 226 -> 216; 227 -> 156; 228 -> 119; 229 -> 84; 230 -> 108; 231 -> 49; 232 -> 36; 233 -> 217; 234 -> 62; 235 -> 137; 236 -> 24; 237 -> 42; 238 -> 171; 239 -> 69; 240 -> 182; 241 -> 249; 242 -> 193; 243 -> 173; 244 -> 192; 245 -> 3; 246 -> 243; 247 -> 219; 248 -> 118; 249 -> 102; 250 -> 9; 251 -> 223; 252 -> 109; 253 -> 47; 254 -> 1; else -> 152 }
        var evenKey = (((key xor salt) and 255) - shift)
        if (evenKey < 0) evenKey += 256
        var oddKey = ((((key xor salt) and 65_535) ushr 8) - shift)
        if (oddKey < 0) oddKey += 256
        for (pos in chars.indices) {
          val ch = chars[pos]
          if (pos % 2 == 0) {
            chars[pos] = (ch.code xor evenKey).toChar()
            evenKey = ((((evenKey ushr 3 or (evenKey shl 5)) xor chars[pos].code)) and 255)
          } else {
            chars[pos] = (ch.code xor oddKey).toChar()
            oddKey = ((((oddKey ushr 3 or (oddKey shl 5)) xor chars[pos].code)) and 255)
          }
        }
        decodedCache[slot] = (String(chars) as java.lang.String).intern()
      }
      return decodedCache[slot]!!
    }

    private fun iconHeightSite(id: Long, seed: Long): String? {
      var linked = CallSiteLinker.cells[0]
      if (linked == null) {
        try {
          linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null)
        } catch (error: LinkageError) {
          linked = CallSiteLinker.keep(0, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(id, seed) as String?
      } catch (thrown: Throwable) {
        throw CallSiteLinker.pass(thrown)
      }
    }

    private fun bootstrapHandle(): MethodHandle {
      var linked = CallSiteLinker.cells[1]
      if (linked == null) {
        try {
          linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(IdeModelBootstrap::class.java, "a", bootstrapType()), null)
        } catch (error: ReflectiveOperationException) {
          linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error))
        } catch (error: LinkageError) {
          linked = CallSiteLinker.keep(1, null, error)
        }
      }
      return linked.get() as MethodHandle
    }

    private fun bootstrapType(): MethodType {
      val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
      return MethodType.methodType(CallSite::class.java, parameters)
    }

    private fun stringSiteType(): MethodType {
      val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
      return MethodType.methodType(String::class.java, parameters)
    }

    private fun exceptionSite(cell: Int, exception: Any?, id: Long, seed: Long): RuntimeException {
      var linked = CallSiteLinker.cells[cell]
      if (linked == null) {
        try {
          linked = CallSiteLinker.keep(cell, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
        } catch (error: LinkageError) {
          linked = CallSiteLinker.keep(cell, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(exception, id, seed) as RuntimeException
      } catch (thrown: Throwable) {
        throw CallSiteLinker.pass(thrown)
      }
    }

    private fun exceptionSiteType(): MethodType {
      val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
      return MethodType.methodType(RuntimeException::class.java, parameters)
    }

    private fun paintIconSite(id: Long, seed: Long): String? {
      var linked = CallSiteLinker.cells[8]
      if (linked == null) {
        try {
          linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null)
        } catch (error: LinkageError) {
          linked = CallSiteLinker.keep(8, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(id, seed) as String?
      } catch (thrown: Throwable) {
        throw CallSiteLinker.pass(thrown)
      }
    }

    private fun iconWidthSite(id: Long, seed: Long): String? {
      var linked = CallSiteLinker.cells[13]
      if (linked == null) {
        try {
          linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null)
        } catch (error: LinkageError) {
          linked = CallSiteLinker.keep(13, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(id, seed) as String?
      } catch (thrown: Throwable) {
        throw CallSiteLinker.pass(thrown)
      }
    }

    private fun paintIconExitSite(payload: Any?, id: Long, seed: Long) {
      var linked = CallSiteLinker.cells[11]
      if (linked == null) {
        try {
          linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidSiteType()), null)
        } catch (error: LinkageError) {
          linked = CallSiteLinker.keep(11, null, error)
        }
      }
      try {
        (linked.get() as CallSite).target.invoke(payload, id, seed)
      } catch (thrown: Throwable) {
        throw CallSiteLinker.pass(thrown)
      }
    }

    private fun voidSiteType(): MethodType {
      val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
      return MethodType.methodType(Void.TYPE, parameters)
    }

    private class CallSiteLinker private constructor (
      val value: Any?,
      val error: LinkageError?,
    ) {

      fun get(): Any? {
        if (error != null) throw error
        return value
      }

      companion object {

        val cells = AtomicReferenceArray<CallSiteLinker>(20)

        fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinker {
          cells.compareAndSet(cell, null, CallSiteLinker(value, error))
          return cells.get(cell)
        }

        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
          try {
            val made = bootstrap.invokeWithArguments(*arguments)
            if (made !is CallSite) throw ClassCastException()
            if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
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
              || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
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
          val cause = thrown.cause
          if (cause is LinkageError) return cause
          var error: LinkageError = IncompatibleClassChangeError(thrown.message)
          if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
          if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
          if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
          error.initCause(cause ?: thrown)
          return error
        }

        fun pass(thrown: Throwable): RuntimeException {
          throw thrown
        }
      }
    }
  }
}
