package com.jetbrains.rd.platform.codeWithMe.toolWindow

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import javax.swing.JComponent

abstract class ToolwindowMirrorModeTracker(val project: Project) {
  abstract fun updateMirroredWindows()

  protected fun updateWindowNotification(toolWindow: ToolWindow, isSharedAccess: Boolean, isUnattendedMode: Boolean) {
    val contentManager = toolWindow.contentManagerIfCreated
    if (contentManager == null) {
      // No contents in the tool window
      return
    }
    val provider = (toolWindow as? ToolWindowEx)?.decorator
    if (provider !is InternalDecoratorImpl) {
      return
    }

    // Set shared access state for the window decorator
    UIUtil.putClientProperty(provider, InternalDecoratorImpl.SHARED_ACCESS_KEY, isSharedAccess)
    val hiddenMirrorDetails = !isSharedAccess || PropertiesComponent.getInstance().getBoolean(
      decryptString(-588442845, -588438399, 94468394107370L.toInt()))
    val shouldBeMirroringDetails = !hiddenMirrorDetails

    if (!shouldBeMirroringDetails) {
      // clean up
      if (provider.headerComponent is MyEditorNotificationPanel) {
        provider.headerComponent = null
      }
      return
    }

    if (provider.headerComponent != null) {
      return
    }

    provider.headerComponent = createMirrorModeNotificationContentPanel(isUnattendedMode)
  }

  private fun createMirrorModeNotificationContentPanel(isUnattendedMode: Boolean): JComponent? {
    if (isUnattendedMode) {
      return null
    }

    val panel = MyEditorNotificationPanel()
    panel.text = CodeWithMePlatformBundle.message(decryptString(2072263815, -2072265243, 11650174021199L.toInt()))
    panel.toolTipText = CodeWithMePlatformBundle.message(decryptString(2072263808, 2072261212, 11650174021199L.toInt()))
    panel.createActionLabel(CodeWithMePlatformBundle.message(decryptString(2072263809, 2072280927, 11650174021199L.toInt()))) {
      PropertiesComponent.getInstance().setValue(decryptString(1400334732, -1400329223, 63091669252928L.toInt()), true)
      updateMirroredWindows()
    }
    return panel
  }

  private class MyEditorNotificationPanel : EditorNotificationPanel(Status.Info) {
  }

  companion object {
    // Per-position xor mask applied to the packed string pool
    private val POOL_MASK = intArrayOf(125, 74, 61, 25, 87, 81, 109)

    // Key offsets selected by the first character of a pooled string
    private val CHAR_KEYS = intArrayOf(
      42, 132, 193, 211, 215, 205, 115, 120, 32, 153, 176, 82, 56, 111, 0, 251,
      109, 34, 137, 203, 207, 121, 240, 17, 68, 62, 103, 96, 202, 179, 63, 85,
      128, 235, 92, 198, 206, 210, 51, 189, 152, 18, 124, 19, 130, 28, 250, 208,
      141, 244, 138, 246, 64, 186, 222, 241, 48, 60, 151, 91, 11, 72, 245, 112,
      8, 86, 22, 33, 2, 35, 30, 216, 169, 135, 127, 180, 97, 136, 195, 52,
      66, 24, 170, 21, 75, 134, 71, 6, 231, 26, 113, 129, 147, 225, 53, 150,
      181, 37, 175, 93, 101, 102, 214, 23, 168, 74, 87, 185, 197, 227, 84, 78,
      54, 233, 50, 209, 133, 178, 164, 165, 3, 61, 173, 69, 191, 45, 94, 144,
      57, 118, 36, 99, 212, 55, 171, 149, 248, 104, 217, 29, 155, 242, 224, 219,
      154, 27, 76, 229, 46, 9, 77, 157, 16, 43, 230, 226, 156, 14, 192, 83,
      1, 67, 243, 117, 184, 158, 140, 199, 81, 167, 188, 249, 255, 194, 5, 4,
      234, 38, 106, 73, 7, 236, 174, 166, 80, 119, 58, 161, 12, 125, 237, 70,
      139, 89, 59, 190, 107, 204, 201, 148, 31, 25, 65, 196, 41, 90, 145, 239,
      116, 220, 183, 238, 131, 223, 122, 200, 108, 143, 142, 254, 114, 98, 39, 159,
      172, 182, 15, 146, 47, 163, 44, 228, 110, 40, 49, 187, 252, 160, 221, 105,
      10, 162, 218, 100, 20, 232, 13, 177, 123, 88, 253, 126, 213, 79, 95, 247
    )

    private val ENCRYPTED_STRINGS: Array<String?> = loadStringPool()
    private val decryptedStrings = arrayOfNulls<String>(9)

    @JvmField
    val NOTIFICATION_HIDDEN_PROPERTY: String = decryptString(1270836725, 1270823005, 125978709901110L.toInt())

    // Unpacks the length-prefixed segments of the string pool
    private fun loadStringPool(): Array<String?> {
      val pool = arrayOfNulls<String>(9)
      var count = 0
      for ((data, firstLength, key) in listOf(Triple("\u0013\$Sw9?\u0003", 7, 67), Triple("\u001d*]y71\u000d\u001d*]y71\u000d\u001d*]y71\u000d\u001d*]y71\u000d\u001d*]y71\u000d\u001d*]y71\u000d\u001d*]y)\u00c2{Ll)\u009f\u00d3\u00ae\u008c+\u00d2Q\u0000\u00d6\u001f-\u0017\u00a3\u00c0\u00b15)\u00f7\u00d7\u009d\u0005\u00b9\u00eeM\u00fb\u00a4\u00ef\u0015AmP,}\u001162#\u000b\u0090\u0082H\u00b1\u0017\u00a2q\u009b\u00c7k\u0018y\u00d2\u00aa\u000amY\u00eb9\u00c9\u007f\u00a6\u00b4\u00a9\u00a7\u00d8\u00b3=_}\u00885\u0005x&h\u009d\u00ee\u00e9<#\u0013\u00f7\u00ad\u0017\u00ad\u0002\u00a1\u0091\u00b1b\u000eT\u0087\u0098DK\u00172\u009fw\u001e\u00a9\u00e5\u001cf\u00e0\\\u001f\u0006\u00a6K(.\u0017\u00bc\u0001\u00cd\u00c1\u00a7\u00acgZ\u0005S@~\u00d9Jkquh\u00bc\u00b9\u00cf\u00a8\u00a2he\u00e0\u00eb:T\u009d\u00f9#/\u00f1\u00db\u00b4\u008eP\u00d70a9\u0003\u00b3\u00f7\u0001\u001d)k\u00ffy\u00fc\u008f\u008d\u0007\u00ec\u0016c\u0081Xj\u00f7R\u0009\u00be'\u00f5!\u0093;#\u0095\u0007M\u00ea\u00e7'\u00da\u00e9\u00cb\u00bc\u00c5X\u00c0\u008ao\u00c5t\u00a8)\u00c2\u00ddL\u00b8)\u0005\u00d3\u00fd\u008cA\u00d2\u001c\u0000\u007f\u001f\u0018\u0017\u0005\u00c0e5\u00b3\u00f7\u0084\u009do\u00b9\u00a3MR\u00a4\u00da\u0015\u00e7m\u0084,\u00e7\u0011e2", 46, 77))) {
        var chunkLength = firstLength
        var offset = 0
        while (true) {
          val chars = data.substring(offset, offset + chunkLength).toCharArray()
          for (index in chars.indices) {
            chars[index] = (chars[index].code xor (key xor POOL_MASK[index % 7])).toChar()
          }
          pool[count++] = String(chars).intern()
          offset += chunkLength
          if (offset >= data.length) {
            break
          }
          chunkLength = data[offset].code
          offset++
        }
      }
      return pool
    }

    // Decodes and caches one entry of the string pool
    private fun decryptString(key: Int, seed: Int, salt: Int): String {
      val index = (key xor salt xor 0xd2cb) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = ENCRYPTED_STRINGS[index]!!.toCharArray()
      val shift = CHAR_KEYS[chars[0].code and 0xff]
      val mixed = seed xor salt
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }
  }
}
