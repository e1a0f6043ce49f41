package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdserver.CodeWithMePluginBundle

internal class BackendToolwindowUnsupportedNotificationTracker(val project: Project) {
  init {
    val connection = project.messageBus.connect()
    connection.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowShown(toolWindow: ToolWindow) {
        if (!hasFollowers()) return
        if (BackendToolWindowModeProvider.getBackendToolWindowMode(toolWindow.id, ClientId.localId).isUnsupported) {
          addNotification(toolWindow)
        }
      }
    })
    var isShown = false
    UserManager.getInstance(project).followers.advise(project.lifetime) {
      if (!hasFollowers()) {
        if (isShown) {
          isShown = false
          val toolwindowManager = ToolWindowManager.getInstance(project)
          for (windowId in toolwindowManager.toolWindowIds) {
            val window = toolwindowManager.getToolWindow(windowId) ?: continue
            removeNotification(window)
          }
        }
      }
      else {
        if (!isShown) {
          isShown = true

          val toolwindowManager = ToolWindowManager.getInstance(project)
          for (windowId in toolwindowManager.toolWindowIds) {
            val window = toolwindowManager.getToolWindow(windowId) ?: continue
            if (BackendToolWindowModeProvider.getBackendToolWindowMode(windowId, ClientId.localId).isUnsupported) {
              addNotification(window)
            }
          }
        }
      }
    }
    UserManager.getInstance(project).sessionEnabled.whenFalse(project.lifetime) {
      val toolwindowManager = ToolWindowManager.getInstance(project)
      for (windowId in toolwindowManager.toolWindowIds) {
        val window = toolwindowManager.getToolWindow(windowId) ?: continue
        if (window.contentManagerIfCreated == null) continue
        val decorator = ((window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl) ?: continue
        ClientProperty.remove(decorator, KEY)
      }
    }
  }

  private fun hasFollowers(): Boolean = !UserManager.getInstance(project).followers.isEmpty()

  private fun addNotification(window: ToolWindow) {
    if (window.contentManagerIfCreated == null) return
    val decorator = ((window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl) ?: return
    if (ClientProperty.get(decorator, KEY) == true) return
    if (decorator.headerComponent == null) {
      decorator.headerComponent = MyNotification().apply {
        text = CodeWithMePluginBundle.message(decodeString(-1420798800 - 4278, 1420798800 + 9265, 98901632713953L.toInt()))
        toolTipText = CodeWithMePluginBundle.message(decodeString(-1420798800 - 4277, -1420798800 - 3138, 98901632713953L.toInt()))
        setCloseAction {
          val oldComponent = decorator.headerComponent
          if (oldComponent is MyNotification) {
            ClientProperty.put(decorator, KEY, true)
            decorator.headerComponent = null
          }
        }
      }
    }
  }

  private fun removeNotification(window: ToolWindow) {
    if (window.contentManagerIfCreated == null) return
    val decorator = ((window as? ToolWindowEx)?.decorator as? InternalDecoratorImpl) ?: return
    if (decorator.headerComponent is MyNotification) {
      decorator.headerComponent = null
    }
  }

  private class MyNotification : EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())

  companion object {
    // Encoded string table, split into length-prefixed chunks that are unmasked on load
    private val encodedStrings: Array<String?> = run {
      val strings = arrayOfNulls<String>(7)
      var count = 0
      var data = "\u0006\u0003k-\u0007x&"
      var length = data.length
      var chunkLength = 7
      var pos = -1
      var key = 48
      while (true) {
        pos++
        strings[count++] = unmaskChunk(data.substring(pos, pos + chunkLength), key)
        pos += chunkLength
        if (pos < length) {
          chunkLength = data[pos].code
          continue
        }
        if (key != 48) break
        data = "72Z\u001c6I\u001772Z\u001c6I\u001772Z\u001c6I\u001772Z\u001c6I\u001772(\u0088\u00a1\u00b0\u0008\u0016\u00cbl\u00cf\u0019R]Sl\u009b\u00cdF&\u000b=\u00d5\u00a7\u00b2K\u00e4?\u00beN\u0012r\u00d3_\u00d3:\u00ad4\u008f\u0009Kq!+\u009bB\u00d2tZD\u00e5>(l{\u0094\u00a8cUY5\u00e8_\u00a9\u00eb=\u00c2\u0015\u000e\u0080h\u00d5\u00b6+\u00c7\u00cc)NV\u00f3E\u00ce\u00ef\u00c2I\u00895\u00017.\u0013G4\u008d\u00c7w4\u0096+n@\u0018\u0086\u00c5\u00ea\u000c\u00ec\u00fb\u00beP%\u008d\u00f0s\u0095\u0005\u0017\u007f\u00f0`\u00c1B\u00e0\u00c3`\u0095p\u0013\u00f6;\\\u00b9}\u00fd|\u0014\u00017"
        length = data.length
        chunkLength = 0x1e
        pos = -1
        key = 1
      }
      strings
    }

    private val decodedStrings = arrayOfNulls<String>(7)

    val KEY: Key<Boolean> = Key.create<Boolean>(
      decodeString(1019462460 + (-12641).toChar().code, 1019462460 + (-5451).toChar().code, 46281548060359L.toInt()))

    private fun unmaskChunk(chunk: String, key: Int): String {
      val chars = chunk.toCharArray()
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 27
          1 -> 30
          2 -> 118
          3 -> 48
          4 -> 26
          5 -> 101
          else -> 59
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }

    // Decodes one entry of the string table and caches the result
    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      val index = (id xor salt xor 0xffffc719.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        val shift = when (chars[0].code and 0xff) {
          0 -> 141; 1 -> 105; 2 -> 185; 3 -> 131; 4 -> 29; 5 -> 72; 6 -> 144; 7 -> 143
          8 -> 226; 9 -> 204; 10 -> 21; 11 -> 196; 12 -> 54; 13 -> 184; 14 -> 155; 15 -> 253
          16 -> 163; 17 -> 134; 18 -> 223; 19 -> 94; 20 -> 218; 21 -> 229; 22 -> 49; 23 -> 90
          24 -> 178; 25 -> 203; 26 -> 201; 27 -> 194; 28 -> 48; 29 -> 135; 30 -> 228; 31 -> 190
          32 -> 7; 33 -> 65; 34 -> 100; 35 -> 47; 36 -> 118; 37 -> 77; 38 -> 92; 39 -> 234
          40 -> 45; 41 -> 221; 42 -> 31; 43 -> 80; 44 -> 44; 45 -> 231; 46 -> 83; 47 -> 209
          48 -> 78; 49 -> 25; 50 -> 109; 51 -> 82; 52 -> 114; 53 -> 89; 54 -> 220; 55 -> 249
          56 -> 153; 57 -> 124; 58 -> 132; 59 -> 34; 60 -> 217; 61 -> 180; 62 -> 2; 63 -> 108
          64 -> 37; 65 -> 16; 66 -> 120; 67 -> 42; 68 -> 50; 69 -> 176; 70 -> 116; 71 -> 88
          72 -> 67; 73 -> 79; 74 -> 250; 75 -> 248; 76 -> 159; 77 -> 215; 78 -> 174; 79 -> 121
          80 -> 19; 81 -> 136; 82 -> 148; 83 -> 127; 84 -> 162; 85 -> 96; 86 -> 149; 87 -> 160
          88 -> 61; 89 -> 208; 90 -> 179; 91 -> 115; 92 -> 237; 93 -> 69; 94 -> 243; 95 -> 166
          96 -> 43; 97 -> 70; 98 -> 14; 99 -> 32; 100 -> 128; 101 -> 104; 102 -> 206; 103 -> 137
          104 -> 173; 105 -> 175; 106 -> 192; 107 -> 106; 108 -> 39; 109 -> 224; 110 -> 86; 111 -> 107
          112 -> 133; 113 -> 161; 114 -> 18; 115 -> 238; 116 -> 241; 117 -> 101; 118 -> 119; 119 -> 233
          120 -> 36; 121 -> 55; 122 -> 52; 123 -> 139; 124 -> 145; 125 -> 169; 126 -> 167; 127 -> 245
          128 -> 187; 129 -> 154; 130 -> 235; 131 -> 172; 132 -> 28; 133 -> 142; 134 -> 126; 135 -> 236
          136 -> 189; 137 -> 17; 138 -> 23; 139 -> 227; 140 -> 138; 141 -> 112; 142 -> 24; 143 -> 254
          144 -> 46; 145 -> 214; 146 -> 122; 147 -> 202; 148 -> 157; 149 -> 251; 150 -> 240; 151 -> 63
          152 -> 171; 153 -> 152; 154 -> 40; 155 -> 177; 156 -> 20; 157 -> 125; 158 -> 84; 159 -> 95
          160 -> 74; 161 -> 57; 162 -> 147; 163 -> 158; 164 -> 129; 165 -> 186; 166 -> 200; 167 -> 4
          168 -> 191; 169 -> 30; 170 -> 53; 171 -> 91; 172 -> 9; 173 -> 165; 174 -> 247; 175 -> 15
          176 -> 193; 177 -> 66; 178 -> 156; 179 -> 62; 180 -> 38; 181 -> 219; 182 -> 216; 183 -> 58
          184 -> 113; 185 -> 85; 186 -> 164; 187 -> 213; 188 -> 111; 189 -> 211; 190 -> 51; 191 -> 73
          192 -> 12; 193 -> 13; 194 -> 222; 195 -> 210; 196 -> 81; 197 -> 41; 198 -> 183; 199 -> 123
          200 -> 68; 201 -> 151; 202 -> 198; 203 -> 182; 204 -> 242; 205 -> 197; 206 -> 8; 207 -> 239
          208 -> 56; 209 -> 60; 210 -> 11; 211 -> 59; 212 -> 87; 213 -> 93; 214 -> 181; 215 -> 168
          216 -> 205; 217 -> 140; 218 -> 5; 219 -> 230; 220 -> 255; 221 -> 199; 222 -> 103; 223 -> 98
          224 -> 97; 225 -> 207; 226 -> 99; 227 -> 35; 228 -> 110; 229 -> 26; 230 -> 22; 231 -> 27
          232 -> 252; 233 -> 130; 234 -> 244; 235 -> 75; 236 -> 10; 237 -> 64; 238 -> 117; 239 -> 212
          240 -> 232; 241 -> 146; 242 -> 225; 243 -> 170; 244 -> 195; 245 -> 102; 246 -> 188; 247 -> 6
          248 -> 3; 249 -> 1; 250 -> 33; 251 -> 71; 252 -> 76; 253 -> 0; 254 -> 246
          else -> 150
        }
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (pos in chars.indices) {
          if (pos % 2 == 0) {
            chars[pos] = (chars[pos].code xor evenKey).toChar()
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[pos].code) and 0xff
          }
          else {
            chars[pos] = (chars[pos].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[pos].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
