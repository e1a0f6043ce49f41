package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.Content
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ToolWindowViewModelExtractor
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTab
import com.jetbrains.rd.ide.model.RdToolWindowAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.setText
import com.jetbrains.rd.ui.bedsl.dsl.tab
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rdserver.toProtocolModel
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.beans.PropertyChangeListener

private val decodedNames: Array<String?> = decodeNames()

private val decodedCache: Array<String?> = arrayOfNulls(14)

private val decodeTable: IntArray = intArrayOf(
    57, 9, 95, 224, 187, 118, 181, 94, 78, 59, 16, 244, 58, 110, 230, 96,
    115, 51, 219, 33, 107, 226, 98, 13, 47, 79, 136, 8, 20, 71, 112, 231,
    251, 247, 23, 154, 204, 167, 46, 245, 176, 165, 39, 239, 208, 207, 18, 113,
    10, 235, 174, 80, 139, 61, 15, 173, 34, 238, 158, 184, 72, 11, 130, 56,
    111, 218, 35, 108, 69, 149, 41, 31, 1, 128, 138, 195, 40, 220, 206, 159,
    83, 196, 162, 223, 126, 19, 232, 82, 143, 209, 168, 134, 65, 121, 225, 67,
    29, 17, 253, 229, 190, 169, 129, 53, 141, 93, 21, 88, 227, 215, 3, 250,
    25, 198, 6, 89, 64, 49, 194, 62, 191, 90, 237, 199, 233, 103, 213, 50,
    214, 210, 86, 246, 0, 137, 97, 217, 252, 248, 151, 212, 179, 4, 255, 116,
    157, 144, 84, 175, 132, 92, 66, 131, 63, 101, 177, 127, 135, 200, 68, 24,
    172, 201, 163, 123, 60, 145, 249, 222, 183, 164, 117, 185, 147, 27, 205, 243,
    119, 161, 124, 99, 202, 189, 14, 85, 77, 193, 142, 30, 44, 178, 12, 170,
    242, 254, 75, 166, 186, 221, 36, 104, 146, 32, 153, 180, 52, 228, 5, 55,
    73, 120, 148, 241, 122, 114, 160, 7, 203, 38, 171, 42, 133, 182, 197, 188,
    76, 43, 155, 156, 106, 240, 216, 81, 74, 109, 2, 140, 100, 48, 125, 87,
    192, 236, 152, 211, 70, 102, 91, 150, 26, 45, 105, 234, 28, 54, 22
)

// Splits the two packed blobs into length-prefixed chunks and unmasks each chunk.
private fun decodeNames(): Array<String?> {
    val out = arrayOfNulls<String>(14)
    var index = 0
    for ((s, firstLength, i2) in listOf(Triple("'M\u0001EEVQ", 7, 105), Triple("\u0003i%aaru\u0003i%a\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u0001\u0003\u000b\u00a1\u00beb'p-Gc\u0090K\u00fe\u0004N\u0083/\u00d5", 11, 77))) {
        val length = s.length
        var c = firstLength
        var i1 = -1
        while (true) {
            i1++
            val cs = s.substring(i1, i1 + c).toCharArray()
            var i6 = 0
            do {
                cs[i6] = (cs[i6].code xor (i2 xor decodeKey(i6 % 7))).toChar()
                i6++
            } while (i6 < cs.size)
            out[index++] = String(cs).intern()
            i1 += c
            if (i1 >= length) {
                break
            }
            c = s[i1].code
        }
    }
    return out
}

private fun decodeKey(i: Int): Int {
    return when (i) {
        0 -> 99
        1 -> 9
        2 -> 69
        3 -> 1
        4 -> 1
        5 -> 18
        else -> 21
    }
}

// Lazily decodes and caches one pooled string; the arguments select the slot and seed the rolling key.
private fun decodeString(i: Int, i1: Int, i2: Int): String {
    val index = (i xor i2 xor 0xFFFFE039.toInt()) and 0xFFFF
    decodedCache[index]?.let {
        return it
    }
    val cs = decodedNames[index]!!.toCharArray()
    val first = cs[0].code and 255
    val i5 = if (first < decodeTable.size) decodeTable[first] else 37
    val i6 = i1 xor i2
    var i7 = (i6 and 0xFF) - i5
    if (i7 < 0) i7 += 256
    var i8 = ((i6 and 0xFFFF) ushr 8) - i5
    if (i8 < 0) i8 += 256
    for (i9 in cs.indices) {
        val c = cs[i9]
        if (i9 % 2 == 0) {
            cs[i9] = (c.code xor i7).toChar()
            i7 = (((i7 ushr 3) or (i7 shl 5)) xor cs[i9].code) and 0xFF
        } else {
            cs[i9] = (c.code xor i8).toChar()
            i8 = (((i8 ushr 3) or (i8 shl 5)) xor cs[i9].code) and 0xFF
        }
    }
    val result = String(cs).intern()
    decodedCache[index] = result
    return result
}

fun getBackendToolWindowModeForCurrentClientId(id: String?): ToolWindowExtractorMode {
    return BackendToolWindowModeProvider.getBackendToolWindowMode(id, ClientId.current)
}

private fun findViewModelExtractor(
    id: String,
    clientId: ClientId,
): ToolWindowViewModelExtractor? {
    return ToolWindowViewModelExtractor.EP_NAME.findFirstSafe { extractor: ToolWindowViewModelExtractor ->
        extractor.isApplicable(id, clientId)
    }
}

private fun findToolWindowFactory(id: String): ToolWindowFactory? {
    val toolWindowEP = ToolWindowEP.EP_NAME.findFirstSafe {
        it.id == id
    } ?: return null
    return toolWindowEP.getToolWindowFactory(toolWindowEP.pluginDescriptor)
}

fun createTabModel(content: Content, clientId: ClientId, lifetime: Lifetime): BeTab {
    return createBeTab(lifetime, content, createContentBeControl(content, TrackOptions(clientId = clientId), lifetime))
}

fun createContentBeControl(content: Content, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    UIUtil.markAsShowing(content.component!!, true)
    lifetime.onTermination {
        UIUtil.markAsShowing(content.component!!, false)
    }
    return content.component!!.toBeModel(trackOptions, lifetime)
}

fun createBeTab(
    lifetime: Lifetime,
    content: Content,
    beControl: BeControl,
): BeTab {
    val tab = tab(
        label(
            content.displayName ?: "",
            content.icon?.toProtocolModel()
        ), content.isCloseable
    ) {
        beControl
    }

    val listener = PropertyChangeListener { it ->
        if (it.getPropertyName() == decodeString(-546430830 - 8772, 546430830 + 14774, 133638453862011L.toInt())) {
            tab.tabName.setText(content.displayName ?: "")
        } else if (it.getPropertyName() == decodeString(-546430830 - 8771, -546430830 - 16693, 133638453862011L.toInt())) {
            tab.tabName.icon.set(content.icon?.toProtocolModel())
        }
    }
    content.addPropertyChangeListener(listener)
    lifetime.onTermination {
        content.removePropertyChangeListener(listener)
    }
    return tab
}

private fun ToolWindowAccessLevel.toRdAccessLevel(): RdToolWindowAccessLevel {
    return when (this) {
        ToolWindowAccessLevel.Disabled -> {
            RdToolWindowAccessLevel.Disabled
        }

        ToolWindowAccessLevel.Readonly -> {
            RdToolWindowAccessLevel.Readonly
        }

        ToolWindowAccessLevel.FullAccess -> {
            RdToolWindowAccessLevel.FullAccess
        }
    }
}

private fun <K, V> updateMap(target: IMutableViewableMap<K, V>, newValue: Map<K, V>) {
    for (key in target.keys - newValue.keys) {
        target.remove(key)
    }
    for (entry in newValue) {
        target[entry.key] = entry.value
    }
}
