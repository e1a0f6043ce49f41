package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.utils.BeGridUI
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toDock
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JTree
import net.miginfocom.swing.MigLayout

class BeControlsRenderer(project: Project, private val isBackgroundVisible: Boolean = false, private val tree: JTree? = null) :
  BeControlsAccessibleJPanel(MigLayout(decodeString(691918530+17676, -691918530-16770, 36729868386248L.toInt()))) {

  private val myCache = RdRendererCache(project)

  init {
    border = JBUI.Borders.empty()
  }

  fun resetCounter() {
    myCache.resetCounter()
  }

  fun reset(control: BeControl, settings: RdCellSettings, table: JComponent?, alignment: BeAlignment): JComponent {
    removeAll()
    val component = myCache.getComponent(control, table, settings)
    addComponent(component, alignment = alignment)
    isOpaque = true
    if (!component.isOpaque && (!isBackgroundVisible || settings.isSelected)) {
      background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
    }
    else background = component.background
    return this
  }

  fun isCellEditable(model: BeControl?): Boolean = myCache.isEditable(model)

  private fun addComponent(component: JComponent, isHorizontal: Boolean = true, size: BeUnitSize? = null,
                           alignment: BeAlignment = BeAlignment.Left) {
    component.alignmentY = 0.5f
    val constraints = if (alignment == BeAlignment.Stretch) decodeString(-892193490-12688, -892193490-8731, 103019977762705L.toInt())+toDock(alignment)
    else if (size == null) decodeString(-892193490-12699, 892193490+8166, 103019977762705L.toInt())+toDock(alignment)
    else if (size.unit == BeSizingType.Fill) decodeString(-892193490-12702, 892193490-18086, 103019977762705L.toInt())
    else decodeString(-892193490-12701, -892193490- -12746, 103019977762705L.toInt())
    add(component, decodeString(-892193490-12687, 892193490+7549, 103019977762705L.toInt())+constraints + (if (isHorizontal) "" else decodeString(-892193490-12690, 892193490+3147, 103019977762705L.toInt())))
  }

  override fun getToolTipText(): String? {
    return (components.firstOrNull() as? JComponent)?.toolTipText ?: super.getToolTipText()
  }

  override fun getPreferredSize(): Dimension {
    val size = super.getPreferredSize()
    return if (tree is BeTree && tree.showAsList) Dimension(tree.width, size.height) else size
  }
  companion object {
    private val encodedStrings : Array<String?>
    private val decodedStrings : Array<String?>
    private val chunkMasks = intArrayOf(55, 19, 79, 30, 93, 60, 93)
    private val decodeTable = intArrayOf(77, 214, 231, 136, 4, 142, 0, 13, 203, 27, 39, 57, 177, 109, 205, 158, 110, 26, 242, 70, 201, 75, 164, 113, 254, 69, 191, 48, 73, 234, 28, 43, 87, 81, 140, 9, 199, 192, 197, 121, 131, 40, 252, 157, 5, 37, 94, 138, 85, 171, 108, 35, 3, 148, 8, 183, 167, 219, 6, 98, 54, 238, 61, 52, 190, 208, 127, 86, 112, 220, 25, 143, 100, 216, 149, 17, 173, 92, 107, 237, 88, 168, 14, 240, 209, 255, 239, 47, 123, 221, 154, 235, 145, 10, 225, 105, 46, 144, 132, 198, 162, 172, 56, 83, 58, 20, 93, 247, 176, 206, 15, 122, 230, 23, 21, 84, 34, 160, 169, 76, 217, 74, 103, 236, 71, 12, 147, 45, 187, 193, 124, 244, 185, 2, 170, 117, 180, 178, 65, 246, 248, 226, 227, 125, 223, 204, 41, 241, 101, 63, 99, 194, 66, 19, 33, 137, 188, 119, 95, 224, 102, 202, 22, 116, 59, 195, 243, 135, 186, 232, 139, 78, 128, 16, 115, 152, 165, 55, 153, 175, 104, 50, 207, 249, 114, 253, 53, 233, 30, 163, 32, 245, 80, 90, 11, 126, 212, 64, 72, 51, 129, 82, 229, 29, 174, 228, 181, 118, 89, 155, 159, 251, 146, 166, 18, 179, 161, 36, 151, 133, 91, 211, 106, 200, 150, 189, 120, 215, 24, 196, 130, 111, 31, 218, 213, 42, 7, 60, 97, 1, 96, 134, 49, 44, 62, 79, 182, 68, 67, 250, 38, 156, 184, 222, 141, 210)

    // Splits the two packed blobs into length-prefixed chunks and unmasks each one into the encoded string table.
    init {
      val strings = arrayOfNulls<String>(13)
      var index = 0
      var packed = "rV\u000a[\u0018y\u0018\u000c\u00edjF\u00d74h\u0003\u0016\u00f8\u00f5k!"
      var length = packed.length
      var chunkLength = 7
      var position = -1
      var key = 104
      var secondPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor chunkMasks[j % 7])).toChar()
        }
        strings[index++] = String(chars).intern()
        position += chunkLength
        if (position < length) {
          chunkLength = packed[position].code
          continue
        }
        if (secondPart) break
        packed = "_{'v5T5_{'\u0001_\u0001_\u0008K\u0009\u00dd\u001e\u0086B\u00c3\u0003\u000ag<L]~\u0000\u000d\u000c\u00f9v\u000a\u00be\u00ecn<\u0014O\u008c\u00e2\u00dfB\u000c\u001d^\u0003\u0011\u0097\u00890=^Pk\u0016\u0007#C\u00c4\u00b2:\u00f1*\u0006 T\u009eMr\u00f7\u0001_\u0001_"
        length = packed.length
        chunkLength = 10
        position = -1
        key = 69
        secondPart = true
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(13)
    }

    // Lazily decodes and caches the string selected by slot and key.
    private fun decodeString(slot:Int, seed:Int, key:Int):String {
      val index = slot xor key xor 0xffffe407.toInt() and 0xffff
      if (decodedStrings[index] == null) {
        val cs = encodedStrings[index]!!.toCharArray()
        val shift = decodeTable[cs[0].code and 255]
        val mixed = seed xor key
        var evenKey = (mixed and 255) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 65535) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        var position = 0
        while (position < cs.size) {
          if (position % 2 == 0) {
            cs[position] = (cs[position].code xor evenKey).toChar()
            evenKey = (evenKey ushr 3 or (evenKey shl 5)) xor cs[position].code and 255
          } else {
            cs[position] = (cs[position].code xor oddKey).toChar()
            oddKey = (oddKey ushr 3 or (oddKey shl 5)) xor cs[position].code and 255
          }
          position++
        }
        decodedStrings[index] = String(cs).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
