package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColorUtil
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.toolbar.CodeWithMeUsersGroup
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

class RdUserCircle(
  val onLeftClick: (RdUserModel) -> Unit,
  val onRightClick: (RdUserModel) -> Unit,
  val getTooltip: (RdUserModel) -> String,
  data: RdUserModel? = null
) : Circle(), IRdUserCircle {
  private var data: RdUserModel? = null

  init {
    if (data != null) {
      update(data)
    }

    view.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val user = this@RdUserCircle.data ?: return
        if (SwingUtilities.isLeftMouseButton(e)) {
          onLeftClick(user)
        }
        else if (SwingUtilities.isRightMouseButton(e)) {
          onRightClick(user)
        }
      }

      override fun mouseEntered(e: MouseEvent) {
        this@RdUserCircle.data ?: return
        hovered = true
        showToolTip()
      }

      override fun mouseExited(e: MouseEvent) {
        this@RdUserCircle.data ?: return
        hovered = false
      }
    })
  }

  override fun update(userModel: RdUserModel) {
    data = userModel
    updateCircleColor(getBackgroundColor(userModel))
    updateName(userModel.name, getForegroundColor(userModel))
  }

  private fun showToolTip() {
    if (JBPopupFactory.getInstance().isPopupActive) return
    val user = data ?: return
    val tooltip = getTooltip(user)
    view.toolTipText = when {
      tooltip.isEmpty() -> CodeWithMeUsersGroup.getName(user, null, true)
      else -> CodeWithMePlatformBundle.message(
        decodeString(1133694393, 1133674631, -1133706191),
        CodeWithMeUsersGroup.getName(user, null, true),
        ColorUtil.toHex(CWMDrawingData.toolTipForeground),
        tooltip
      )
    }
  }

  private companion object {
    // Per-position xor keys used while unpacking the encoded string blobs
    private val blockKeys = intArrayOf(16, 10, 108, 81, 29, 28, 42)

    // Maps the first char of an encoded string to the offset subtracted from the seed bytes
    private val seedTable = intArrayOf(
      70, 83, 18, 98, 238, 1, 38, 7, 167, 250,
      126, 128, 58, 186, 51, 241, 173, 30, 227, 254,
      65, 130, 124, 92, 242, 245, 2, 77, 143, 153,
      194, 41, 113, 148, 177, 94, 96, 228, 174, 16,
      86, 32, 209, 142, 115, 15, 222, 199, 108, 207,
      31, 102, 231, 76, 12, 198, 89, 218, 215, 190,
      159, 192, 163, 110, 68, 99, 131, 14, 141, 103,
      196, 204, 75, 213, 223, 195, 170, 137, 13, 206,
      43, 10, 157, 56, 179, 40, 233, 226, 244, 47,
      138, 52, 119, 156, 109, 20, 93, 42, 239, 232,
      87, 105, 125, 121, 221, 34, 161, 191, 171, 9,
      127, 84, 45, 240, 160, 229, 36, 255, 247, 236,
      217, 180, 27, 187, 230, 26, 23, 33, 166, 116,
      60, 134, 69, 112, 3, 66, 216, 111, 193, 117,
      4, 64, 164, 28, 220, 224, 95, 151, 181, 210,
      155, 203, 183, 17, 140, 201, 145, 63, 175, 253,
      154, 0, 149, 234, 211, 97, 122, 165, 6, 248,
      24, 200, 168, 59, 251, 29, 11, 79, 235, 104,
      62, 101, 212, 147, 205, 208, 39, 136, 57, 169,
      21, 61, 152, 158, 54, 100, 237, 178, 246, 82,
      37, 44, 50, 25, 150, 176, 81, 67, 184, 172,
      185, 182, 46, 90, 53, 118, 73, 189, 188, 225,
      49, 80, 71, 135, 106, 91, 132, 22, 249, 252,
      107, 133, 129, 114, 139, 85, 162, 202, 74, 123,
      48, 8, 88, 243, 214, 55, 146, 5, 19, 120,
      219, 35, 197, 78, 144, 72
    )

    private val encodedStrings = arrayOfNulls<String>(8)
    private val decodedStrings = arrayOfNulls<String>(8)

    init {
      val count = unpack("VL*\u0017[ZlVL*\u0017", 11, 107, 0)
      unpack(",6Pm! \u0016,6Pm! \u0016,6Pm! \u0016,\u0001,\u0001,\u0001,\u0001,\u00172ry\u00da9\u00c6#\u0017\u00ff\u00e0^\u00c2\u00e9\u00b2\u00f7\u00e5\u001e\u001b\u00f5\u0088\u00f29\u00a8\u0001,", 22, 17, count)
    }

    // Splits a blob of length-prefixed parts and xor-decodes each part into the encoded string table
    private fun unpack(blob: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var index = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(index, index + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor blockKeys[j % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        index += length
        if (index >= blob.length) return count
        length = blob[index].code
        index++
      }
    }

    // Decodes an entry of the encoded string table once and caches the result
    private fun decodeString(selector: Int, seed: Int, salt: Int): String {
      val index = (selector xor salt xor 0xffffc98e.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      val shift = seedTable[chars[0].code and 0xff]
      val mixed = seed xor salt
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
