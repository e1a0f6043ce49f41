package com.jetbrains.rd.platform.codeWithMe.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.IconLabelButton
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.session.SessionToken
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import java.awt.GridLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

abstract class CWMConnectionDialog(val unattendedMode: Boolean) : DialogWrapper(null) {
  internal var currentFingerprint: String = decryptString(-1663254753, 1663261259, 1663265046)

  private val logoPane: JPanel = JPanel(MigLayout(decryptString(-1663254754, -1663242941, 1663265046))).also {
    it.add(JLabel(getIcon()))
    it.border = JBUI.Borders.empty(3, 8, 0, 18)
  }

  private var currentSessionTokenPanel: BorderLayoutPanel = BorderLayoutPanel()

  private var fingerprintLabel: JLabel? = null

  init {
    setModal(false)
  }

  fun setFingerprintString(fingerprint: String) {
    currentFingerprint = fingerprint
    fingerprintLabel?.text = currentFingerprintMessage()
  }

  fun setToken(sessionToken: SessionToken?) {
    renderCurrentSessionTokenPanel(sessionToken)
  }

  private fun renderCurrentSessionTokenPanel(sessionToken: SessionToken?) {
    var panel = currentSessionTokenPanel
    panel.removeAll()

    if (sessionToken == null) {
      return
    }
    panel = BorderLayoutPanel()

    val tokensMap = sessionToken.let { token ->
      buildMap {
        token.primaryDetail()?.let { this[CodeWithMePlatformBundle.message(decryptString(-1305427674, -1305418264, 1305417516))] = it }
        token.secondaryDetail()?.let { this[CodeWithMePlatformBundle.message(decryptString(-1305427679, -1305428584, 1305417516))] = it }
        token.extraDetail()?.let { this[CodeWithMePlatformBundle.message(decryptString(-1305427680, 1305424437, 1305417516))] = it }
      }
    }

    if (tokensMap.isEmpty()) {
      panel.addToTop(JLabel(CodeWithMePlatformBundle.message(decryptString(-1305427678, -1305429432, 1305417516))))
    } else {
      panel.addToTop(JLabel(CodeWithMePlatformBundle.message(decryptString(-1305427677, 1305435221, 1305417516))))
      JPanel(GridLayout(tokensMap.size, 2)).also { gridPanel ->
        tokensMap.forEach { (key, value) ->
          gridPanel.add(JLabel(key))
          gridPanel.add(JLabel(value))
        }
      }.let { tokensGridPanel ->
        panel.addToCenter(tokensGridPanel)
      }
    }

    currentSessionTokenPanel.addToCenter(panel)
  }

  override fun createCenterPanel(): JComponent {
    val rightPane = createRightPane()
    return JPanel(MigLayout(decryptString(-1588983466, -1588961930, 1588977495), decryptString(-1588983465, -1588971072, 1588977495))).apply {
      add(logoPane, decryptString(-1588983468, -1588953516, 1588977495))
      add(rightPane, (if (unattendedMode) null else decryptString(-1588983467, 1588972837, 1588977495)))
    }
  }

  private fun currentFingerprintMessage(): @NlsContexts.Label String {
    return CodeWithMePlatformBundle.message(decryptString(-1510843222, 1510866386, 1510836911), currentFingerprint)
  }

  abstract fun getVerifyMessage(): String

  abstract fun createMiddlePane(): JComponent

  abstract fun getIcon(): Icon

  protected open fun createRightPane(): JComponent {
    return JPanel(MigLayout(decryptString(-1726266170, 1726267658, 1726255810))).apply {
      add(createMiddlePane(), decryptString(-1726266171, -1726267351, 1726255810))
      if (unattendedMode) {
        return@apply
      }

      val fingerprintPanel = JPanel(MigLayout(decryptString(-1726266172, -1726268173, 1726255810)))
      fingerprintLabel = JLabel(currentFingerprintMessage())
      fingerprintPanel.add(fingerprintLabel)
      val copyButton = IconLabelButton(AllIcons.Actions.Copy, CWMConnectionDialogCreateRightPaneClosure1x1x1(this@CWMConnectionDialog))
      copyButton.toolTipText = CodeWithMePlatformBundle.message(decryptString(-1726266150, 1726270250, 1726255810))
      fingerprintPanel.add(copyButton)
      add(fingerprintPanel, decryptString(-1726266151, -1726264047, 1726255810))

      val verify = CWMConnectionDialogCreateRightPaneClosure1x2(getVerifyMessage())
      verify.foreground = UIUtil.getContextHelpForeground()
      add(verify, decryptString(-1726266152, -1726269538, 1726255810))

      add(currentSessionTokenPanel, decryptString(-1726266145, -1726265547, 1726255810))
    }.apply {
      this.border = JBUI.Borders.empty(0, 0, 10, 10)
    }
  }

  override fun show() {
    if (ApplicationManager.getApplication().isHeadlessEnvironment) return
    super.show()
  }

  companion object {
    // Encoded string table, unpacked once from two length-prefixed blobs
    private val stringTable: Array<String?>
    private val stringCache: Array<String?>

    init {
      val strings = arrayOfNulls<String>(21)
      var count = 0
      for ((data, firstLength, blobKey) in listOf(Triple("", 3, 43), Triple("", 5, 79))) {
        var length = firstLength
        var position = -1
        while (true) {
          position++
          val chars = data.substring(position, position + length).toCharArray()
          var index = 0
          do {
            val mask = when (index % 7) {
              0 -> 24
              1 -> 97
              2 -> 73
              3 -> 74
              4 -> 108
              5 -> 107
              else -> 89
            }
            chars[index] = (chars[index].code xor (blobKey xor mask)).toChar()
            index++
          } while (index < chars.size)
          strings[count++] = String(chars).intern()
          position += length
          if (position >= data.length) {
            break
          }
          // The char following each entry holds the length of the next one
          length = data[position].code
        }
      }
      stringTable = strings
      stringCache = arrayOfNulls(21)
    }

    private val keyTable = intArrayOf(
      127, 109, 107, 188, 126, 147, 53, 118, 91, 17,
      82, 168, 94, 133, 83, 55, 47, 90, 116, 219,
      159, 180, 178, 254, 135, 115, 86, 98, 6, 77,
      250, 248, 25, 156, 108, 163, 96, 9, 5, 3,
      101, 78, 151, 95, 236, 179, 253, 189, 206, 148,
      72, 37, 4, 33, 132, 112, 223, 194, 200, 228,
      1, 249, 193, 85, 67, 198, 125, 66, 88, 89,
      31, 177, 195, 176, 225, 227, 122, 252, 29, 153,
      162, 75, 106, 68, 48, 138, 240, 54, 143, 210,
      80, 41, 160, 34, 142, 205, 136, 241, 100, 192,
      128, 209, 73, 245, 74, 173, 171, 226, 166, 44,
      123, 237, 182, 169, 155, 32, 113, 119, 87, 42,
      111, 235, 207, 152, 145, 43, 19, 38, 165, 84,
      69, 30, 232, 172, 0, 40, 196, 242, 247, 23,
      214, 137, 35, 2, 221, 208, 231, 114, 117, 65,
      99, 105, 199, 186, 183, 190, 49, 174, 213, 181,
      161, 158, 150, 11, 59, 233, 197, 121, 97, 70,
      170, 21, 184, 26, 56, 8, 239, 76, 24, 130,
      110, 50, 60, 64, 238, 39, 255, 81, 203, 57,
      7, 14, 12, 187, 230, 201, 62, 46, 92, 191,
      204, 244, 22, 134, 146, 141, 104, 224, 61, 13,
      52, 51, 216, 140, 202, 129, 45, 58, 157, 234,
      120, 215, 167, 144, 212, 243, 63, 93, 71, 10,
      27, 175, 18, 211, 124, 185, 246, 149, 103, 251,
      220, 164, 28, 15, 36, 16, 229, 154, 131, 139,
      102, 79, 20, 222, 217, 218
    )

    // Decodes the table entry selected by id and key, caching the result
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      val index = (id xor key xor 0xffffd609.toInt()) and 0xffff
      if (stringCache[index] == null) {
        val chars = stringTable[index]!!.toCharArray()
        val offset = keyTable[chars[0].code and 0xff]
        val mixed = seed xor key
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        stringCache[index] = String(chars).intern()
      }
      return stringCache[index]!!
    }
  }
}
