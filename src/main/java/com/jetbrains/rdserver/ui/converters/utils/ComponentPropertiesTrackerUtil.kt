package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.swing.visibleProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.beans.PropertyChangeEvent
import javax.swing.JComponent

object ComponentPropertiesTrackerUtil {
  @JvmStatic
  var timestamps: Array<ActionTimestamp?>? = arrayOfNulls(2)

  // Per-position keys used when unpacking the string table
  private val SEGMENT_KEYS = intArrayOf(108, 63, 59, 84, 53, 91, 54)

  // Substitution table indexed by the first character of an encoded string
  private val SHIFT_TABLE = intArrayOf(
    62, 250, 88, 232, 177, 224, 7, 85, 170, 41,
    54, 131, 188, 58, 182, 195, 139, 229, 221, 220,
    30, 217, 32, 29, 10, 107, 197, 174, 84, 168,
    33, 76, 21, 2, 143, 179, 140, 8, 245, 70,
    89, 117, 82, 94, 225, 126, 51, 228, 243, 11,
    201, 155, 202, 66, 128, 157, 55, 135, 137, 156,
    6, 184, 109, 60, 91, 73, 103, 191, 20, 19,
    159, 104, 97, 83, 150, 124, 166, 216, 119, 178,
    18, 171, 190, 4, 236, 151, 61, 133, 122, 204,
    71, 185, 37, 22, 23, 241, 52, 86, 16, 99,
    248, 111, 69, 121, 35, 183, 113, 138, 120, 222,
    44, 212, 173, 158, 246, 68, 227, 27, 81, 64,
    198, 43, 87, 226, 147, 169, 3, 208, 160, 242,
    25, 144, 17, 92, 230, 13, 186, 125, 134, 196,
    129, 108, 77, 164, 15, 56, 149, 39, 153, 247,
    49, 28, 249, 175, 141, 199, 14, 59, 130, 95,
    110, 36, 253, 116, 78, 34, 98, 189, 244, 215,
    252, 12, 46, 205, 0, 132, 24, 93, 213, 40,
    105, 72, 206, 172, 231, 47, 100, 1, 50, 165,
    255, 118, 218, 75, 42, 235, 102, 48, 180, 223,
    163, 233, 181, 67, 161, 90, 115, 237, 114, 101,
    148, 145, 167, 152, 146, 123, 79, 162, 74, 200,
    45, 192, 254, 136, 210, 53, 176, 239, 5, 240,
    194, 80, 57, 38, 31, 193, 112, 127, 9, 187,
    65, 214, 106, 207, 154, 234, 142, 251, 211, 203,
    26, 96, 209, 238, 219, 63
  )

  private val STRING_SEED = 11313950179476L.toInt()
  private val encryptedStrings: Array<String?> = unpackStrings()
  private val decodedStrings = arrayOfNulls<String>(15)

  fun JComponent.trackComponentDefaultProperties(trackOptions: TrackOptions, beControl: BeControl, lifetime: Lifetime, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    trackComponentProperties(trackOptions, lifetime, ComponentPropertiesTrackerUtilTrackComponentDefaultPropertiesClosure(beControl, this))
    trackComponentVisibleProperty(trackOptions, beControl, lifetime, invisibleState)
  }

  fun JComponent.trackComponentVisibleProperty(trackOptions: TrackOptions, beControl: BeControl, lifetime: Lifetime, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
    timestamps ?: return
    if (!trackOptions.componentChangeTrack) return
    visibleProperty().advise(lifetime, ComponentPropertiesTrackerUtilTrackComponentVisiblePropertyClosure(beControl, this, invisibleState))
  }

  fun JComponent.trackComponentNamedProperty(name: String, trackOptions: TrackOptions, lifetime: Lifetime, action: Any.() -> Unit) {
    val listener = if (timestamps == null) action else {
      if (!trackOptions.componentChangeTrack) return
      ComponentPropertiesTrackerUtilTrackComponentNamedPropertyListenerClosure(trackOptions, action)
    }
    lifetime.bracketIfAlive(
      ComponentPropertiesTrackerUtilTrackComponentNamedPropertyClosure(this, name, listener),
      ComponentPropertiesTrackerUtilTrackComponentNamedPropertyClosure2(this, name, listener))
  }

  fun JComponent.trackComponentProperties(trackOptions: TrackOptions, lifetime: Lifetime, action: (PropertyChangeEvent) -> Unit) {
    val listener = if (timestamps == null) action else {
      if (!trackOptions.componentChangeTrack) return
      ComponentPropertiesTrackerUtilTrackComponentPropertiesListenerClosure(trackOptions, action)
    }
    lifetime.bracketIfAlive(
      ComponentPropertiesTrackerUtilTrackComponentPropertiesClosure(this, listener),
      ComponentPropertiesTrackerUtilTrackComponentPropertiesClosure2(this, listener))
  }

  fun TrackOptions.withComponentChange(action: (() -> Unit)) {
    if (timestamps != null) beforeComponentChange?.let { it() }
    action()
    if (timestamps != null) afterComponentChange?.let { it() }
  }

  // Splits the packed data into segments, each following segment prefixed by its length
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(15)
    var count = 0
    var data = "{(,C\"L"
    var segmentLength = 6
    var mask = 58
    var lastPart = false
    var pos = -1
    while (true) {
      pos++
      val chars = data.substring(pos, pos + segmentLength).toCharArray()
      for (j in chars.indices) {
        chars[j] = (chars[j].code xor (mask xor SEGMENT_KEYS[j % 7])).toChar()
      }
      strings[count++] = String(chars).intern()
      pos += segmentLength
      if (pos < data.length) {
        segmentLength = data[pos].code
        continue
      }
      if (lastPart) return strings
      data = "#pt\u001bz\u0014y\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0001#\u0007\u000a5q\u00fas\u00ebU\u0009\u0015\u000a\u00f3+~ \u000e\u000c]"
      segmentLength = 7
      mask = 98
      lastPart = true
      pos = -1
    }
  }

  private fun decodeString(index: Int, key: Int, seed: Int): String {
    val slot = (index xor seed xor 0xffff8954.toInt()) and 0xffff
    if (decodedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate rolling keys
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      decodedStrings[slot] = String(chars).intern()
    }
    return decodedStrings[slot]!!
  }

  @JvmField
  val ENABLE_PROPERTY_NAME: String = decodeString(-1006319155, -1006307450, STRING_SEED)
  @JvmField
  val FOCUSABLE_PROPERTY_NAME: String = decodeString(-1006319154, -1006328129, STRING_SEED)
}
