package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeComponents
import com.jetbrains.rd.ui.bindable.views.utils.marginToBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.AlphaComposite
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.JComponent
import javax.swing.JPanel

@Suppress("DEPRECATION")
class BeStyleRenderer(val project: Project) : RdMultiRenderer<JComponent, BeStyleControl>() {
  companion object {
    private val encryptedStrings: Array<String?> = Array<String?>(9) { null }

    private val decryptedStrings: Array<String?> = Array<String?>(9) { null }

    init {
      encryptedStrings[0] = "vl򌎘"
      encryptedStrings[1] = "V4򏠁"
      encryptedStrings[2] = "<vl򆎘V/߯<򅎙죨Bifi"
      encryptedStrings[3] = "V4򁠁"
      encryptedStrings[4] = "J+7."
      encryptedStrings[5] = "\"j=O"
      encryptedStrings[6] = "ߐ"
      encryptedStrings[7] = "xߌ犭󨁓,.;7#/=)`B5783/m`2<:1F#u/zyu7#/i'glB#/z{9<0/uRO (E5o"
      encryptedStrings[8] = "\u0084\\t\u00c0 \u00a1\u00dde\u00b6\u001f"
    }

    private fun passThrough(e: RuntimeException): RuntimeException = e

    // Decodes an entry of the string table once and caches the result
    private fun decryptString(indexSeed: Int, keySeed: Int, salt: Int): String {
      val indexMask = 28708
      val mixedIndex = indexSeed xor salt xor indexMask
      val index = 65535 and mixedIndex
      return decryptedStrings[index] ?: run {
        val chars = encryptedStrings[index]!!.toCharArray()
        val firstChar = (chars[0]).toInt()
        var selector = 255 and firstChar
        val offset = if (selector < decode.size) decode[selector] else 38
        val mixedKey = salt xor keySeed
        var lowByte = 255 and mixedKey
        var evenKey = lowByte - offset
        if (evenKey < 0) {
          evenKey += 256
        }

        var keySource = mixedKey
        var lowMask = 65535
        var highByte = lowMask and keySource ushr 8
        var oddKey = highByte - offset
        if (oddKey < 0) {
          oddKey += 256
        }

        var position = 0
        val length = chars.size
        while (position < length) {
          val current = chars[position]
          selector = position % 2
          if (selector == 0) {
            val keyValue = evenKey
            val charValue = (current).toInt()
            val decoded = (keyValue xor charValue).toChar()
            chars[position] = decoded
            val left = evenKey shl 5
            val right = evenKey ushr 3
            val rotated = left or right
            val stored = chars[position]
            val mixed = rotated xor (stored).toInt()
            val byteMask = 255
            evenKey = byteMask and mixed
          } else {
            val keyValue = oddKey
            val charValue = (current).toInt()
            val decoded = (keyValue xor charValue).toChar()
            chars[position] = decoded
            val left = oddKey shl 5
            val right = oddKey ushr 3
            val rotated = left or right
            val stored = chars[position]
            val mixed = rotated xor (stored).toInt()
            val byteMask = 255
            val masked = mixed and byteMask
            oddKey = masked
          }

          ++position
        }

        val result = String(chars).intern()
        decryptedStrings[index] = result
        result as String
      }
    }

    private val decode = intArrayOf(
      39, 224, 120, 28, 64, 67, 36, 4, 197, 207, 24, 136, 80, 101, 221, 72, 189, 174,
      155, 90, 76, 115, 142, 196, 194, 106, 173, 18, 22, 25, 104, 53, 192, 78, 140,
      143, 232, 111, 133, 135, 169, 245, 198, 219, 23, 10, 119, 3, 113, 199, 186,
      226, 230, 125, 34, 210, 14, 128, 74, 8, 94, 251, 21, 146, 26, 91, 176, 248, 172,
      159, 46, 237, 200, 182, 35, 30, 86, 117, 204, 11, 216, 227, 49, 44, 60, 73, 66,
      68, 233, 17, 179, 109, 51, 41, 244, 2, 208, 123, 57, 167, 89, 217, 12, 141, 116,
      19, 61, 178, 48, 253, 201, 185, 82, 235, 40, 175, 55, 206, 247, 144, 50, 88, 105,
      181, 32, 170, 150, 42, 177, 5, 110, 225, 0, 132, 193, 85, 242, 240, 154, 164, 220,
      75, 191, 134, 6, 56, 95, 58, 149, 124, 138, 15, 209, 139, 99, 168, 126, 1, 83, 218,
      254, 87, 166, 47, 252, 188, 122, 183, 130, 187, 211, 9, 27, 236, 96, 81, 92, 118, 151,
      43, 214, 147, 213, 238, 70, 121, 71, 97, 20, 93, 180, 84, 69, 243, 255, 131, 59, 239, 153,
      63, 37, 108, 162, 223, 205, 229, 158, 165, 241, 102, 184, 212, 13, 234, 228, 114, 161, 100,
      156, 103, 202, 107, 16, 163, 112, 65, 79, 54, 160, 152, 33, 62, 148, 7, 222, 129, 246, 137, 77,
      45, 249, 215, 203, 231, 171, 31, 190, 195, 52, 127, 250, 157, 98, 29, 145,
    )
  }

  private val myCache: RdRendererCache = RdRendererCache(this.project)

  override fun getNewInstance(isEditor: Boolean, model: BeStyleControl): JComponent {
    val opacity = model.opacity.value
    val opacityValue = opacity?.opacity
    return if (opacityValue != null  && 0.0f < opacityValue && opacityValue < 1.0f) {
      // Paints its content with the requested translucency
      object : JPanel(BeComponents.getMigLayout()) {
        override fun paint(g: Graphics) {
          val g2 = g.create() as Graphics2D
          try {
            g2.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacityValue)
            super.paint(g2)
          } finally {
            g2.dispose()
          }
        }
      }
    } else {
      BeComponents.getNewGridInstance().also { it.isOpaque = false }
    }
  }

  override fun componentKind(model: BeStyleControl): Any? = model.opacity.value?.opacity

  override fun addUpdate(element: BeStyleControl, lifetime: Lifetime, update: Function0<Unit>) {
    val renderer = myCache.getByKey(element.content, project) ?: return
    renderer.addUpdate(element.content, lifetime, update)
  }

  override fun isEditable(): Boolean = false

  override fun containsEditor(model: BeStyleControl): Boolean = myCache.isEditable(element = model.content)

  override fun reset(component: JComponent?, value: BeStyleControl, settings: RdCellSettings): JComponent {
    val jComponent = this.getElement(settings.isEditor, value)
    jComponent.removeAll()
    val childComponent = myCache.getComponent(element = value.content, cellRenderer = component, originalSettings = settings)
    jComponent.setBorder(value.margin.value?.let { marginToBorder(it.margin) } ?: JBUI.Borders.empty())

    jComponent.isOpaque = childComponent.isOpaque
    if (jComponent.isOpaque) jComponent.background = childComponent.background
    value.backgroundColor.value?.let { colorModifier ->
      val color = colorModifier.color

      jComponent.background = if (settings.isSelected) {
        BeGridUI.getBackground(isOpaque = true, isSelected = true)
      } else {
        color.toColor()
      }

      childComponent.isOpaque = false
      jComponent.isOpaque = true
    }
    childComponent.toolTipText = value.tooltip.value

    jComponent.add(childComponent, decryptString(892979910 + 27023, 892979910 + 40916, 35636236665977L.toInt()))
    return jComponent
  }

  override fun resetCounter() {
    super.resetCounter()
    myCache.resetCounter()
  }
}
