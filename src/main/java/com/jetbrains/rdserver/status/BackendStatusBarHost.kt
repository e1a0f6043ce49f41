package com.jetbrains.rdserver.status

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidget.MultipleTextValuesPresentation
import com.intellij.openapi.wm.StatusBarWidget.TextPresentation
import com.intellij.openapi.wm.StatusBarWidget.WidgetPresentation
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.jetbrains.rd.ide.model.CustomWidgetModel
import com.jetbrains.rd.ide.model.IconWidgetPresentationModel
import com.jetbrains.rd.ide.model.MouseEventModel
import com.jetbrains.rd.ide.model.MultipleTextValuesWidgetPresentationModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rd.ide.model.StatusBarModel
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.WidgetModel
import com.jetbrains.rd.ide.model.WidgetPresentationModel
import com.jetbrains.rd.ide.model.statusBarModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.fileEditors.GuestFileEditorManager
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.toProtocolModel
import com.jetbrains.rdserver.ui.BackendClientComponentHost
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.awt.event.MouseEvent
import javax.swing.JComponent

internal class BackendStatusBarHost(private val session: RemoteProjectSession) : LifetimedService() {
  init {
    serviceLifetime.launchOnUi {
      if (!ClientPermissionManager.getInstance(session).hasStatusBarWidgetAccess()) return@launchOnUi

      statusBarModel = session.solution.statusBarModel

      val statusBar = WindowManager.getInstance().getStatusBar(session.project) ?: return@launchOnUi

      if (statusBar is IdeStatusBarImpl) {
        val editorManager = GuestFileEditorManager.getInstance(session)
        statusBar.setEditorProvider(BackendStatusBarHostClosure1x1(editorManager))
        serviceLifetime.onTermination(BackendStatusBarHostClosure1x2(statusBar))
      }
      val statusBarListener = BackendStatusBarHostListenerClosure1x1(this@BackendStatusBarHost, statusBar)
      statusBar.allWidgets?.forEach { widget ->
        statusBarListener.widgetAdded(widget, statusBar.getWidgetAnchor(widget.ID()))
      }
      statusBar.addListener(statusBarListener, this@BackendStatusBarHost)
    }
  }

  internal lateinit var statusBarModel: StatusBarModel

  fun getWidgetComponent(widget: StatusBarWidget, statusBar: StatusBar): JComponent? {

    if (statusBar is IdeStatusBarImpl) {
      statusBar.getWidgetComponent(widget.ID())?.let {
        return it
      }
    }

    return if (widget is CustomStatusBarWidget) {
      widget.component
    }
    else {
      null
    }
  }

  fun updateWidget(widgetId: String, widget: StatusBarWidget) {
    if (widget is CustomStatusBarWidget) return

    val predefinedWidgetModel = statusBarModel.id2Widgets[widgetId] as? PredefinedWidgetModel ?: return
    updateFrom(predefinedWidgetModel.presentation, widget.presentation)
    predefinedWidgetModel.updated.fire(Unit)
  }

  fun toProtocol(
    statusBarWidget: StatusBarWidget,
    anchor: String,
    component: JComponent
  ): WidgetModel? {
    return if (statusBarWidget is CustomStatusBarWidget) {
      customStatusBarWidgetToProtocol(anchor, component)
    }
    else {
      statusBarWidget.presentation?.let {
        val widgetPresentationModel = toProtocol(it, component) ?: return null
        PredefinedWidgetModel(widgetPresentationModel, anchor)
      }
    }
  }

  private fun customStatusBarWidgetToProtocol(
    anchor: String,
    component: JComponent
  ): WidgetModel {
    val beControl = component.toBeModel(TrackOptions(clientId = session.clientId), serviceLifetime)
    val result = CustomWidgetModel(beControl, anchor)

    result.apply {
      isEnabled.set(component.isEnabled)
      isVisible.set(component.isVisible)

      click.advise(serviceLifetime) {
        click(component, it)
      }
    }

    component.addPropertyChangeListener(decodeString(-724161750 - 2700, -724161750 - -15568, 114985588609190L.toInt())) {
      result.isEnabled.set(component.isEnabled)
    }
    component.addHierarchyListener {
      result.isVisible.set(component.isVisible)
    }

    return result
  }

  private fun toProtocol(
    widgetPresentation: WidgetPresentation,
    component: JComponent
  ): WidgetPresentationModel? {
    val result = when (widgetPresentation) {
      is MultipleTextValuesPresentation -> {
        MultipleTextValuesWidgetPresentationModel().also {
          it.showPopup.advise(serviceLifetime) {
            click(component, it)
          }
        }
      }
      is TextPresentation -> TextWidgetPresentationModel()
      is StatusBarWidget.IconPresentation -> IconWidgetPresentationModel()
      else -> return null
    }
    result.click.advise(serviceLifetime) {
      val event = fromProtocol(it, component)
      widgetPresentation.clickConsumer?.consume(event)
    }

    updateFrom(result, widgetPresentation)

    return result
  }

  private fun updateFrom(model: WidgetPresentationModel, presentation: WidgetPresentation) {
    when (presentation) {
      is MultipleTextValuesPresentation -> updateFrom(model as MultipleTextValuesWidgetPresentationModel, presentation)
      is TextPresentation -> updateFrom(model as TextWidgetPresentationModel, presentation)
      is StatusBarWidget.IconPresentation -> updateFrom(model as IconWidgetPresentationModel, presentation)
    }
  }

  private fun updateFrom(
    model: MultipleTextValuesWidgetPresentationModel,
    presentation: MultipleTextValuesPresentation
  ) {
    model.apply {
      shortcutText.set(presentation.shortcutText)
      tooltipText.set(presentation.tooltipText)
      selectedValue.set(presentation.selectedValue)
      model.icon.set(presentation.icon?.toProtocolModel())
    }
  }

  private fun updateFrom(model: TextWidgetPresentationModel, presentation: TextPresentation) {
    model.apply {
      shortcutText.set(presentation.shortcutText)
      tooltipText.set(presentation.tooltipText)
      text.set(presentation.text)
      alignment.set(presentation.alignment)
    }
  }

  private fun updateFrom(model: IconWidgetPresentationModel, presentation: StatusBarWidget.IconPresentation) {
    model.apply {
      shortcutText.set(presentation.shortcutText)
      tooltipText.set(presentation.tooltipText)
      icon.set(presentation.icon?.toProtocolModel())
    }
  }

  private fun click(component: JComponent, point: ScreenPoint?) {
    BackendClientComponentHost.getInstance().withScreenPosition(component, point) {
      click(component)
    }
  }

  private fun click(component: JComponent) {
    val eventsList = listOf(
      MouseEvent.MOUSE_ENTERED,
      MouseEvent.MOUSE_PRESSED,
      MouseEvent.MOUSE_RELEASED,
      MouseEvent.MOUSE_CLICKED
    )
    val eventQueue = IdeEventQueue.getInstance()
    for (eventType in eventsList) {
      eventQueue.dispatchEvent(
        MouseEvent(
          component,
          eventType,
          System.currentTimeMillis(),
          0,
          0,
          0,
          1,
          false,
          MouseEvent.BUTTON1
        ))
    }
  }

  private fun fromProtocol(event: MouseEventModel, component: JComponent): MouseEvent =
    MouseEvent(
      component,
      event.id,
      System.currentTimeMillis(),
      event.modifiers,
      event.x,
      event.y,
      event.clickCount,
      false,
      event.button
    )

  private companion object {
    // Encrypted string table and the cache of its decoded entries
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(10)
      var count = 0
      for ((blob, firstLength, salt) in listOf(Triple("\u000d;YI%MS", 7, 40), Triple("~H*:V>\u0007H\u00d2\u00cc #\u00be\u0083\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~\u0001~", 6, 91))) {
        var position = 0
        var length = firstLength
        while (true) {
          val chars = blob.substring(position, position + length).toCharArray()
          for (index in chars.indices) {
            chars[index] = (chars[index].code xor (salt xor blobKey(index))).toChar()
          }
          strings[count++] = String(chars).intern()
          position += length
          if (position >= blob.length) break
          // Each following entry is prefixed by its length
          length = blob[position].code
          position++
        }
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(10)
    }

    private fun blobKey(index: Int): Int = when (index % 7) {
      0 -> 8
      1 -> 62
      2 -> 92
      3 -> 76
      4 -> 32
      5 -> 72
      else -> 86
    }

    // Decodes an entry of the string table on first use and caches it
    fun decodeString(first: Int, second: Int, seed: Int): String {
      val index = (first xor seed xor 0xfffff03a.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        val shift = substitution(chars[0].code and 0xff)
        val mixed = second xor seed
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    private fun substitution(value: Int): Int = when (value) {
      0 -> 59
      1 -> 230
      2 -> 249
      3 -> 63
      4 -> 125
      5 -> 192
      6 -> 175
      7 -> 72
      8 -> 247
      9 -> 37
      10 -> 44
      11 -> 79
      12 -> 101
      13 -> 150
      14 -> 45
      15 -> 244
      16 -> 108
      17 -> 99
      18 -> 0
      19 -> 238
      20 -> 134
      21 -> 156
      22 -> 71
      23 -> 140
      24 -> 21
      25 -> 75
      26 -> 251
      27 -> 222
      28 -> 194
      29 -> 16
      30 -> 98
      31 -> 46
      32 -> 187
      33 -> 38
      34 -> 106
      35 -> 232
      36 -> 1
      37 -> 111
      38 -> 180
      39 -> 139
      40 -> 82
      41 -> 78
      42 -> 49
      43 -> 36
      44 -> 216
      45 -> 224
      46 -> 9
      47 -> 40
      48 -> 88
      49 -> 203
      50 -> 11
      51 -> 148
      52 -> 53
      53 -> 25
      54 -> 31
      55 -> 195
      56 -> 160
      57 -> 51
      58 -> 47
      59 -> 204
      60 -> 143
      61 -> 142
      62 -> 126
      63 -> 97
      64 -> 215
      65 -> 138
      66 -> 240
      67 -> 129
      68 -> 107
      69 -> 178
      70 -> 118
      71 -> 212
      72 -> 117
      73 -> 112
      74 -> 163
      75 -> 225
      76 -> 235
      77 -> 237
      78 -> 69
      79 -> 248
      80 -> 255
      81 -> 182
      82 -> 2
      83 -> 103
      84 -> 87
      85 -> 113
      86 -> 70
      87 -> 191
      88 -> 202
      89 -> 105
      90 -> 83
      91 -> 32
      92 -> 62
      93 -> 200
      94 -> 159
      95 -> 20
      96 -> 132
      97 -> 50
      98 -> 3
      99 -> 173
      100 -> 177
      101 -> 146
      102 -> 66
      103 -> 141
      104 -> 116
      105 -> 169
      106 -> 86
      107 -> 201
      108 -> 119
      109 -> 77
      110 -> 18
      111 -> 123
      112 -> 12
      113 -> 55
      114 -> 137
      115 -> 165
      116 -> 136
      117 -> 227
      118 -> 34
      119 -> 243
      120 -> 211
      121 -> 74
      122 -> 19
      123 -> 179
      124 -> 64
      125 -> 205
      126 -> 168
      127 -> 96
      128 -> 199
      129 -> 130
      130 -> 172
      131 -> 68
      132 -> 241
      133 -> 246
      134 -> 24
      135 -> 81
      136 -> 8
      137 -> 39
      138 -> 43
      139 -> 176
      140 -> 115
      141 -> 133
      142 -> 7
      143 -> 214
      144 -> 234
      145 -> 35
      146 -> 65
      147 -> 231
      148 -> 109
      149 -> 161
      150 -> 149
      151 -> 104
      152 -> 181
      153 -> 228
      154 -> 233
      155 -> 56
      156 -> 91
      157 -> 229
      158 -> 41
      159 -> 210
      160 -> 114
      161 -> 48
      162 -> 145
      163 -> 120
      164 -> 208
      165 -> 153
      166 -> 184
      167 -> 52
      168 -> 252
      169 -> 167
      170 -> 197
      171 -> 196
      172 -> 54
      173 -> 124
      174 -> 242
      175 -> 135
      176 -> 22
      177 -> 28
      178 -> 171
      179 -> 190
      180 -> 26
      181 -> 166
      182 -> 221
      183 -> 147
      184 -> 239
      185 -> 4
      186 -> 155
      187 -> 218
      188 -> 217
      189 -> 122
      190 -> 61
      191 -> 127
      192 -> 154
      193 -> 92
      194 -> 15
      195 -> 207
      196 -> 162
      197 -> 189
      198 -> 219
      199 -> 10
      200 -> 193
      201 -> 13
      202 -> 85
      203 -> 183
      204 -> 57
      205 -> 80
      206 -> 29
      207 -> 110
      208 -> 144
      209 -> 188
      210 -> 198
      211 -> 128
      212 -> 58
      213 -> 95
      214 -> 5
      215 -> 30
      216 -> 121
      217 -> 84
      218 -> 89
      219 -> 164
      220 -> 213
      221 -> 245
      222 -> 94
      223 -> 73
      224 -> 186
      225 -> 131
      226 -> 220
      227 -> 100
      228 -> 157
      229 -> 206
      230 -> 60
      231 -> 6
      232 -> 151
      233 -> 93
      234 -> 254
      235 -> 223
      236 -> 158
      237 -> 236
      238 -> 67
      239 -> 102
      240 -> 23
      241 -> 90
      242 -> 76
      243 -> 253
      244 -> 33
      245 -> 42
      246 -> 174
      247 -> 14
      248 -> 152
      249 -> 250
      250 -> 226
      251 -> 185
      252 -> 209
      253 -> 17
      254 -> 170
      else -> 27
    }
  }
}
