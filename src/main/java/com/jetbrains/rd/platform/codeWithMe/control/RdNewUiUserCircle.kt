package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.ide.ui.customization.CustomizationUtil
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ClientProperty
import com.intellij.ui.ColorUtil
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.control.Circle.CircleState
import com.jetbrains.rd.platform.codeWithMe.control.icons.coolIcon.CWMCoolUserWidget
import com.jetbrains.rd.platform.codeWithMe.control.icons.coolIcon.CWMCoolUserWidgetStroke
import com.jetbrains.rd.platform.codeWithMe.toolbar.CodeWithMeUsersGroup
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

class RdNewUiUserCircle(val onLeftClick: (RdUserModel) -> Unit,
                        val onRightClick: (RdUserModel) -> Unit,
                        val getTooltip: (RdUserModel) -> String,
                        private var data: RdUserModel? = null) : IRdUserCircle {
  override val view = CWMCoolUserWidget('0').apply {
    ClientProperty.put(this, CustomizationUtil.DISABLE_CUSTOMIZE_POPUP_KEY, true)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val user = data ?: return
        if (SwingUtilities.isLeftMouseButton(e)) {
          onLeftClick(user)
        }
        else if (SwingUtilities.isRightMouseButton(e)) {
          onRightClick(user)
        }
      }

      override fun mouseEntered(e: MouseEvent) {
        data ?: return
        showToolTip()
      }
    })
  }

  override var state: CircleState = CircleState.NORMAL
    set(value) {
      field = value
      val strokeValue = when (state) {
        CircleState.NORMAL -> CWMCoolUserWidgetStroke.None
        CircleState.FOLLOWED -> CWMCoolUserWidgetStroke.Follow
        CircleState.FULL_SYNC -> CWMCoolUserWidgetStroke.FullSync
      }
      view.setStroke(strokeValue)
      view.repaint()
    }


  override fun update(userModel: RdUserModel) {
    data = userModel
    view.background = getBackgroundColor(userModel)
    view.foreground = getForegroundColor(userModel)
    view.setChar(userModel.name[0].uppercaseChar())
    view.repaint()
  }

  private fun showToolTip() {
    if (JBPopupFactory.getInstance().isPopupActive) return
    val user = data ?: return
    val tooltip = getTooltip(user)
    val toolTipText = if (tooltip.isEmpty()) {
      CodeWithMeUsersGroup.getName(user, useFullName = true)
    }
    else {
      CodeWithMePlatformBundle.message(decodeString(426632850 - 10748, 426632850 - 8018, 104574290344739L.toInt()),
                                       CodeWithMeUsersGroup.getName(user, useFullName = true),
                                       ColorUtil.toHex(CWMDrawingData.toolTipForeground), tooltip)
    }
    view.toolTipText = toolTipText
  }
}

// Per-character xor keys used to unpack the encrypted string table
private val unpackKeys = intArrayOf(3, 30, 47, 58, 64, 24, 61)

private val encodedStrings: Array<String?> = unpackEncodedStrings()
private val decodedStrings = arrayOfNulls<String>(7)

private val shiftTable = intArrayOf(
  199, 174, 19, 253, 102, 70, 28, 169, 136, 157, 147, 2, 83, 135, 16, 160, 254,
  247, 89, 20, 214, 25, 0, 45, 245, 225, 46, 234, 150, 67, 51, 189, 148, 76, 47,
  114, 229, 155, 129, 142, 35, 79, 250, 190, 12, 154, 167, 252, 238, 242, 172,
  219, 48, 87, 132, 66, 62, 43, 146, 115, 235, 5, 249, 3, 99, 6, 222, 26, 138,
  151, 37, 226, 64, 24, 33, 170, 38, 152, 201, 208, 120, 9, 141, 107, 88, 29, 18,
  133, 158, 171, 69, 54, 119, 41, 108, 178, 184, 23, 232, 195, 156, 176, 78, 58,
  134, 72, 101, 243, 103, 52, 97, 180, 104, 112, 181, 204, 163, 207, 194, 74, 227,
  68, 55, 80, 216, 91, 173, 126, 59, 4, 186, 187, 56, 123, 251, 211, 93, 200,
  145, 40, 14, 206, 244, 86, 92, 11, 143, 159, 130, 125, 27, 215, 240, 128, 192,
  144, 31, 63, 140, 73, 17, 197, 165, 106, 8, 117, 95, 196, 185, 220, 161, 212,
  98, 231, 13, 179, 15, 223, 44, 36, 53, 71, 149, 237, 60, 10, 183, 205, 166, 1,
  209, 118, 105, 121, 210, 116, 177, 32, 188, 84, 77, 7, 75, 65, 61, 153, 124,
  203, 111, 193, 139, 21, 246, 217, 110, 96, 109, 22, 122, 175, 81, 239, 90, 113,
  218, 82, 85, 131, 164, 202, 221, 224, 198, 191, 94, 30, 50, 213, 137, 255, 248,
  236, 49, 228, 233, 230, 42, 34, 162, 241, 100, 39, 168, 57, 127, 182
)

// Each blob is a sequence of segments; the first segment length is fixed, every following one is
// given by the character right after the previous segment
private fun unpackEncodedStrings(): Array<String?> {
  val strings = arrayOfNulls<String>(7)
  var count = 0
  for ((blob, firstLength, key) in listOf(Triple("\u0003\u001e/:@\u0018=\u0003\u001e/:", 11, 45), Triple("!<\u000d\u0018b:\u001f!<\u000d\u0018b:\u001f!<\u000d\u0018b:\u001f!\u0001!\u0001!\u0001!\u00171\u0011\u00e5\u0082By-\u00ae\u0015+7Sp\u00e1\u008a\u00a4M\u0007w\u00bf\u00c3\u0091\u00a5\u0001!", 22, 15))) {
    val blobLength = blob.length
    var segmentLength = firstLength
    var pos = -1
    while (true) {
      pos++
      val chars = blob.substring(pos, pos + segmentLength).toCharArray()
      var n = 0
      do {
        chars[n] = (chars[n].code xor (key xor unpackKeys[n % 7])).toChar()
        n++
      } while (n < chars.size)
      strings[count++] = String(chars).intern()
      pos += segmentLength
      if (pos >= blobLength) break
      segmentLength = blob[pos].code
    }
  }
  return strings
}

// Decrypts one entry of the string table on first use and caches it
private fun decodeString(key: Int, seed: Int, callerKey: Int): String {
  var l: Int
  val k: Int
  val length: Int = (key xor callerKey xor 0x7b0).and(0xffff)
  if (decodedStrings[length] == null) {
    val codedChars: CharArray = encodedStrings[length]!!.toCharArray()
    k = shiftTable[codedChars[0].code.and(0xff)]
    var j = (seed xor callerKey).and(0xff) - k
    if (j < 0) j += 256
    var i = (seed xor callerKey).and(0xffff).ushr(8) - k
    if (i < 0) i += 256
    l = 0
    while (l < codedChars.size) {
      if (l % 2 == 0) {
        codedChars[l] = (codedChars[l].code xor j).toChar()
        j = (j shl 5 or j.ushr(3) xor codedChars[l].code).and(0xff)
      } else {
        codedChars[l] = (codedChars[l].code xor i).toChar()
        i = (i shl 5 or i.ushr(3) xor codedChars[l].code).and(0xff)
      }
      ++l
    }
    decodedStrings[length] = String(codedChars).intern()
  }
  return decodedStrings[length]!!
}
