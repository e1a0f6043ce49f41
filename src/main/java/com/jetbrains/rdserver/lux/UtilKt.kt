package com.jetbrains.rdserver.lux

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.codeWithMe.model.RemoteGraphicsConfigurationModel
import com.jetbrains.codeWithMe.model.RemoteGraphicsDeviceModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeProjectorView
import com.jetbrains.ide.model.uiautomation.BeneluxView
import com.jetbrains.ide.model.uiautomation.ComponentPropertiesModel
import com.jetbrains.ide.model.uiautomation.DimensionModel
import com.jetbrains.rd.platform.codeWithMe.lux.DirectControlType
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSession
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsConfiguration
import com.jetbrains.rdserver.lux.awt.graphics.LuxGraphicsDevice
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import com.jetbrains.rdserver.unattendedHost.UnattendedHostProjectorSupport
import com.jetbrains.rdserver.unattendedHost.UnattendedHostUiComponentProjector
import java.awt.Component
import java.awt.Dimension
import java.beans.PropertyChangeListener

var strings: Array<String>? = null

fun isDirectTransferAvailable(session: ClientAppSession) = UnattendedHostProjectorSupport.isRunningUnattended() && session.isController

fun createDirectTransferComponent(
  lifetime: Lifetime,
  session: RemoteAppSession,
  component: Component,
  placeholderComponent: Component? = null,
  dataContextComponent: Component? = null
): BeControl {
  assert(isDirectTransferAvailable(session)) { decodeString(910936500 + 26066, -910936500 - 16256, 135342098456018L.toInt()) }

  val directControlTransferType = UnattendedHostManager.getInstance().getDirectControlType()
  return if (directControlTransferType == DirectControlType.LUX) {
    createLuxBeControl(lifetime, session, component, dataContextComponent)
  }
  else {
    createProjectedBeControl(component, lifetime, placeholderComponent, dataContextComponent)
  }
}

private fun createLuxBeControl(lifetime: Lifetime, session: RemoteAppSession, component: Component, fosterParent: Component? = null): BeneluxView {
  val adapter = LuxHostService.getInstance().luxifyComponent(lifetime, component, fosterParent)

  val propertyChangeListener = PropertyChangeListener { propertyChangeEvent ->
    if (propertyChangeEvent.newValue == null) return@PropertyChangeListener
    val propertyName = propertyChangeEvent.propertyName ?: return@PropertyChangeListener
    val mask = 65657791660454L.toInt()
    when(propertyName) {
      decodeString(-626645670 + 52896, 626645670 - 39044, mask) -> adapter.setMinimumSize(propertyChangeEvent.newValue as Dimension)
      decodeString(-626645670 + 52897, -626645670 + 26469, mask) -> adapter.setPreferredSize(propertyChangeEvent.newValue as Dimension)
      decodeString(-626645670 + 52894, -626645670 + 43128, mask) -> adapter.setMaximumSize(propertyChangeEvent.newValue as Dimension)
    }
  }
  component.addPropertyChangeListener(propertyChangeListener)
  lifetime.onTermination {
    component.removePropertyChangeListener(propertyChangeListener)
  }

  return BeneluxView(adapter.luxId)
}

private fun createProjectedBeControl(
    component: Component,
    lifetime: Lifetime,
    placeholderComponent: Component? = null,
    fosterParent: Component? = null,
): BeControl {
  val paintSubscriptionString = UnattendedHostUiComponentProjector.getInstance().registerComponentForProjector(lifetime, component, placeholderComponent, fosterParent)

  val bePropertiesModel = ComponentPropertiesModel()
  val propertyChangeListener = PropertyChangeListener { propertyChangeEvent ->
    if (propertyChangeEvent.newValue == null) return@PropertyChangeListener
    val propertyName = propertyChangeEvent.propertyName ?: return@PropertyChangeListener
    val mask = 39883856560280L.toInt()
    when(propertyName) {
      decodeString(-790221030 - 15424, -790221030 - 36269, mask) -> bePropertiesModel.minimumSize.set((propertyChangeEvent.newValue as Dimension).toModel())
      decodeString(-790221030 - 15423, -790221030 - 41380, mask) -> bePropertiesModel.preferredSize.set((propertyChangeEvent.newValue as Dimension).toModel())
      decodeString(-790221030 - 15422, 790221030 + 42163, mask) -> bePropertiesModel.maximumSize.set((propertyChangeEvent.newValue as Dimension).toModel())
    }
  }
  component.addPropertyChangeListener(propertyChangeListener)
  lifetime.onTermination {
    component.removePropertyChangeListener(propertyChangeListener)
  }
  bePropertiesModel.minimumSize.set(component.minimumSize.toModel())
  bePropertiesModel.maximumSize.set(component.maximumSize.toModel())
  bePropertiesModel.preferredSize.set(component.preferredSize.toModel())
  return BeProjectorView(paintSubscriptionString, bePropertiesModel)
}

fun Dimension.toModel() = DimensionModel(width, height)

fun RemoteGraphicsDeviceModel.fromModel() =
    LuxGraphicsDevice(idString, configurations, defaultConfigurationIndex)

fun RemoteGraphicsConfigurationModel.fromModel(device: LuxGraphicsDevice) =
    LuxGraphicsConfiguration(device, bounds.fromLx(), defaultTransform.fromLx(), normalizingTransform.fromLx())

// Encrypted string table, unpacked from two segments that each have their own chunk length and key
private val encodedStrings: Array<String> = unpackStrings()
private val decodedStrings = arrayOfNulls<String>(21)

private val decodeTable = intArrayOf(
    0x6B, 0x4F, 0x8F, 0xA2, 0xEA, 0x09, 0x4B, 0xEE, 0x38, 0x39, 0x6A, 0xD9, 0x8B, 0x57, 0xC9, 0x78,
    0x19, 0xAA, 0xFA, 0x21, 0xD4, 0x53, 0xA6, 0x64, 0x8C, 0xAF, 0x04, 0x89, 0xC7, 0xEC, 0x5C, 0x94,
    0x14, 0x99, 0xED, 0x75, 0x9F, 0x86, 0x0C, 0xEB, 0x06, 0x5E, 0x70, 0xFD, 0x67, 0xFF, 0xF7, 0xB5,
    0x71, 0x48, 0x18, 0x9E, 0x2C, 0x36, 0x0D, 0xD7, 0xB6, 0xE0, 0xDD, 0x9C, 0x7E, 0x73, 0xB9, 0xF2,
    0xE9, 0xB2, 0xAD, 0xD1, 0x5D, 0x13, 0xA1, 0x9B, 0xE4, 0x76, 0x37, 0x91, 0xA7, 0x10, 0xD8, 0x43,
    0xE2, 0x93, 0x6E, 0x84, 0x82, 0xDA, 0x7C, 0xC8, 0x4D, 0x27, 0x3D, 0x0B, 0x79, 0xB0, 0xC2, 0xF3,
    0x5B, 0x33, 0x49, 0x56, 0x58, 0x30, 0xE6, 0xCB, 0x26, 0x0E, 0x7D, 0x0F, 0x83, 0x11, 0xC5, 0x90,
    0x6C, 0xB3, 0x17, 0xDC, 0x1D, 0xB7, 0xE3, 0x42, 0xC0, 0x1A, 0x1E, 0x87, 0xEF, 0xA5, 0xE1, 0x1B,
    0x92, 0x07, 0x7B, 0x03, 0xE7, 0x05, 0xFB, 0x72, 0x3B, 0x81, 0x4E, 0xDE, 0x6D, 0x2D, 0xF9, 0x0A,
    0xE8, 0x28, 0xCE, 0x22, 0x5A, 0x34, 0x3C, 0xCA, 0x6F, 0x8A, 0x62, 0x98, 0xBD, 0x50, 0xC6, 0x63,
    0x8D, 0xA9, 0x2F, 0x85, 0x61, 0xC1, 0x4C, 0xF5, 0xCD, 0xF1, 0x31, 0xD0, 0x1F, 0xCF, 0x45, 0xA0,
    0x44, 0xD5, 0x15, 0xAB, 0x7F, 0x29, 0x25, 0x1C, 0xD2, 0x00, 0x66, 0x80, 0x95, 0x51, 0xDB, 0xFE,
    0x8E, 0x46, 0xF8, 0xA8, 0x3E, 0x23, 0x16, 0x08, 0xDF, 0x20, 0x3F, 0x55, 0xFC, 0x59, 0x69, 0xF6,
    0xCC, 0x2E, 0x7A, 0x40, 0x35, 0xC4, 0x4A, 0xBE, 0x97, 0x60, 0xF4, 0x9A, 0xBF, 0x52, 0x3A, 0xD6,
    0x88, 0xBC, 0xF0, 0xA4, 0xA3, 0xB8, 0x12, 0xB1, 0xC3, 0x74, 0x2B, 0x24, 0xB4, 0xAC, 0xBA, 0x9D,

    0x54,0xBB,0x02,0x5F,0x32,0xE5,0x77,0x01,0xD3,0x47,0x65,0x96,0xAE,0x2A,0x41,0x68,
    )

private fun unpackStrings(): Array<String> {
  val result = arrayOfNulls<String>(21)
  var count = 0
  var data = ""
  var dataLength = data.length
  var chunkLength = 7
  var position = -1
  var key = 95
  var lastSegment = false
  while (true) {
    position++
    result[count++] = unpackChunk(data.substring(position, position + chunkLength), key)
    position += chunkLength
    if (position < dataLength) {
      // the character after a chunk holds the length of the next one
      chunkLength = data[position].code
      continue
    }
    if (lastSegment) break
    data = ""
    dataLength = data.length
    chunkLength = 13
    position = -1
    key = 39
    lastSegment = true
  }
  @Suppress("UNCHECKED_CAST")
  return result as Array<String>
}

private fun unpackChunk(chunk: String, key: Int): String {
  val chars = chunk.toCharArray()
  for (index in chars.indices) {
    val mask = when (index % 7) {
      0 -> 5
      1 -> 38
      2 -> 106
      3 -> 35
      4 -> 98
      5 -> 40
      else -> 5
    }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}

// Decodes an entry of the encrypted string table once and caches the result
private inline fun decodeString(key: Int, salt: Int, mask: Int): String {
  val i = (key xor mask xor 0xFFFFB250.toInt()) and 0x0000FFFF
  if (decodedStrings[i] == null) {
    val arr = encodedStrings[i].toCharArray()
    var tableIndex = decodeTable[arr[0].code and 0xFF]
    val xorValue = salt xor mask
    var seedLower = (xorValue and 0xFF) - tableIndex
    if (seedLower < 0) seedLower += 0x100
    var seedUpper = ((xorValue and 0xFFFF) ushr 8) - tableIndex
    if (seedUpper < 0) seedUpper += 0x100
    for (charIndex in arr.indices) {
      if (charIndex % 2 == 0) {
        arr[charIndex] = (arr[charIndex].code xor seedLower).toChar()
        seedLower = ((seedLower ushr 0x3) or (seedLower shl 0x5) xor arr[charIndex].code) and 0xFF
      }
      else {
        arr[charIndex] = (arr[charIndex].code xor seedUpper).toChar()
        seedUpper = ((seedUpper ushr 0x3) or (seedUpper shl 0x5) xor arr[charIndex].code) and 0xFF
      }
    }
    decodedStrings[i] = String(arr).intern()
  }
  return decodedStrings[i]!!
}
