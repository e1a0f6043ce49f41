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
    currentSessionTokenPanel.removeAll()

    if (sessionToken == null) {
      return
    }
    val panel = BorderLayoutPanel()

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
      for ((data, firstLength, blobKey) in listOf(Triple("5\u009ag\u0005 \u008d7\u001a\u00c0", 3, 43), Triple("z\u0003+(\u000e\u001c=\u000c%\u00fb3\u0089>N\u00fc\u00a1\u00ce05\u0093\u00a6\u0007/q#\u0018\"\u00c2\u009a:\u000f\u000c\u00f6\u00d2\u001e`q\u008eTF|\u0090\u00f0)vt\u00cab\u00ccO\u00fb{\u0019\u00edA\u000day\u00d2\u00dd7\u00a3<4J\u001ax#\u008d\u001e&5\u009c\u00d9\u00a8SDndX\u0099tbK4\u00ff\u00dd\u00a2\u00cb\u0010*\u00c0\u0015\u000d\u00b0#l\u00f3{&\u0010\u00ffj\u00aeI9\u00bc3\u00f5\u0016\u00d6\u00b2\u007f\u0013\u0018H\u00fe\u008b\u00a5\u00e6B\u00847\u00ab\u008e\$\u00d5h/\u0013\u008d\u0003\u0097\u000d\u00ea{\u001d\u00a2x\u0015\u0001\u00dd7\u0016KN\u000d\u00da\u0007\u0080\u00e6\u009a\u00e2\u00fb\u00aa\u0097\u00b663F\u0012\u000eM\u00e3.-d\u00c5\u00b5\u00c5\u00e3\u009b\u00f1V\u0092\u0004\u000a.\u00f4\u000d\u00d8hm\u00fc\\8\u00ed\u000f\u00a9e='\u00be\u00d5\u00f2\u00b7\u00fb\u00ea\u0011\u00da1?w\u001d\u0006mM\u0081\u008ct^;\u00b2\u00a1:\u0010A\u00f9\u00d3\u00f1\u0010R\u000cL7y\u00cc:\u00e0\u00ea\u008f}\u0012 \u00c6\u00c3\u0003;\u00ae\u00eb\u00b1p\u008c\u001a\u001d\u00cdh\u00c3\u00e9[\u009cmX\u00b0\u00b4\u0092\u00bb\u00f3\u00b6\u00bc\u00d7C\u008dc\u0095V\u0005\u00ac\u00df\u009dp\u00aa\u000cA\u00bc\u00f3\u00d4\u00b0\u0016r\u00df\u00e7\u00ecQ4\u0001z\"\u0016\u00d2Ov\u00cc\u008aV\u00e4\u00b3Z\u001aoE\u0016S\u000c\u0000\u00ed\u000b\u00bdl\u009f1/d\u00c2+\u00ecO\u00c8K\u00ce\u00d8m\u0008V=\u00dd^I\u00c5\u00f9-\u0005k\u00f8e\u0094\u00b5\u000f6\u00b8\u00ce\u009c\u00c0\u00a2=I\u000e>85\u0009v\u00b4", 5, 79))) {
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
