package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ui.bedsl.extensions.valueOrEmpty
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.ITreeGridRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeGridRenderer
import com.jetbrains.rd.ui.bindable.views.utils.BeMarginDirection
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.ui.bindable.views.utils.generateName
import com.jetbrains.rd.ui.bindable.views.utils.getLabelShortcut
import com.jetbrains.rd.ui.bindable.views.utils.marginTypeToString
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.ui.bindableUi.views.utils.contentHasFocusBorder
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

class GridViewControl(private val project: Project) : ViewBinder<BeGrid>,
  IRendererOwner<BeGrid>, IActionOwner<BeGrid> {
    private val BE_PREDEFINED_KEY = decodeString(-570416640 - 10562, -570416640 - 12735, 118408523834854L.toInt())
    private val HAS_BE_PREDEFINED_KEY = decodeString(-570416640 - 10563, 570457561, 118408523834854L.toInt())

    override fun getRenderer(viewModel: BeGrid): ITreeGridRenderer<BeGrid> {
        return BeGridRenderer(project)
    }

    override fun bind(viewModel: BeGrid, lifetime: Lifetime): JComponent {
        val l = 53104828391065L
        labelCache.clear()
        val itemsSpace = marginTypeToString(viewModel.intercellSpacing, BeMarginDirection.L)
        val isVertical = viewModel.orientation == GridOrientation.Vertical
        val panel = JPanel(MigLayout(decodeString(-1852767290, -1852736594, l.toInt()) + if (isVertical) ", flowy" else ""))
        val name = generateName(viewModel)
        panel.setName(name)
        val key = viewModel.rdid
        val item = decodeString(-1852767289, -1852763931, l.toInt()) + key
        viewModel.items.viewNotNull(lifetime) { itemsLifetime, elements ->
            panel.removeAll()
            elements.forEach { loadElements(it, itemsLifetime, viewModel, panel) }
            panel.revalidate()
            panel.repaint()
        }
        panel.isOpaque = false
        bindDefaultProperties(viewModel, lifetime, panel)
        panel.putClientProperty(decodeString(-1852767288, 1852755224, l.toInt()),
          BeUtil.getHierarchyId(viewModel, viewModel))
        return panel
    }

    internal fun loadElements(element: BeGridElement, lifetime: Lifetime, grid: BeGrid, panel: JPanel) {
        val l = 46581181039537L
        val content = element.content
        (content as RdBindableBase).getOrCreateExtension(
            decodeString(2034261729, -2034244491, l.toInt()),
            BeSizingType::class
        ) { element.size.unit }
        val view = getView(content, lifetime, this.project)
        if (content is BeAbstractText) {
            val shortcutIndex = content.shortcutIndex.value
            if (shortcutIndex >= 0) {
                val labelShortcut = getLabelShortcut(content)
                val label = if (view is JPanel) {
                    val component = view.components.firstOrNull()
                    component as? JLabel
                } else if (view is JLabel) {
                    view
                } else null
                if (label != null) {
                    label.setDisplayedMnemonic(labelShortcut)
                    label.setDisplayedMnemonicIndex(shortcutIndex)
                    val target = content.target.value
                    if (target.isNotEmpty() && !labelCache.containsKey(target)) {
                        labelCache.addUnique(lifetime, target, label)
                    }
                }
            }
        }
        val controlId = content.controlId.value
        val jLabel = labelCache.get(controlId)
        jLabel?.let { it.setLabelFor(view) }
        val isVertical = grid.orientation == GridOrientation.Vertical
        val unit = element.size.unit
        val sizeConstraints: String = when (unit) {
            BeSizingType.Fill -> {
                decodeString(2034261731, 2034242846, l.toInt())
            }

            BeSizingType.Fit -> {
                val align = element.alignment
                if (isVertical &&
                  (align === BeAlignment.Default || align === BeAlignment.JustifiedDefault || align === BeAlignment.Top)
                ) {
                    decodeString(2034261732, 2034244761, l.toInt())
                } else if (align === BeAlignment.Default || align === BeAlignment.JustifiedDefault || align === BeAlignment.Left) {
                    decodeString(2034261733, 2034238089, l.toInt())
                } else {
                    ""
                }
            }
        }
        val alignmentConstraints = when (element.alignment) {
            BeAlignment.Left -> if (isVertical || unit === BeSizingType.Fill) decodeString(
                2034261734,
                2034242524,
                l.toInt()
            ) else ""

            BeAlignment.Right -> decodeString(2034261735, -2034250918, l.toInt())
            BeAlignment.Top -> if (isVertical && unit !== BeSizingType.Fill) "" else decodeString(
                2034261752,
                -2034237664,
                l.toInt()
            )

            BeAlignment.Bottom -> decodeString(2034261753, 2034254559, l.toInt())
            BeAlignment.Center -> decodeString(2034261754, 2034238580, l.toInt())
            BeAlignment.Stretch, BeAlignment.Default -> ""
            BeAlignment.JustifiedDefault -> if (contentHasFocusBorder(content)) "" else
                decodeString(2034261755, 2034238855, l.toInt())

            else -> ""
        }
        val constraints = sizeConstraints + alignmentConstraints
        panel.add(view, constraints.trim(',', ' '))
    }

    override fun getAction(lifetime: Lifetime, viewModel: BeGrid): AnAction {
        val viewRegistry = ViewRegistry.getInstance(project)
        val actions = viewModel.items.valueOrEmpty().map { viewRegistry.getAction(it.content, lifetime) }
        return object : ActionGroup() {
            override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.filterNotNull().toTypedArray()
        }
    }

    internal val labelCache: MutableMap<String, JLabel> = LinkedHashMap<String, JLabel>()

    internal var myFocusBorderGap = ""

    companion object {
        private val encodedStrings = arrayOfNulls<String>(21)
        private val decodedStrings = arrayOfNulls<String>(21)
        private val STRING_MASK = intArrayOf(54, 94, 119, 15, 6, 73, 55)
        private val DECODE_TABLE = intArrayOf(253, 26, 81, 182, 229, 194, 70, 10, 195, 237, 17, 200, 46, 39, 8, 23, 123, 5, 151, 190, 241, 22, 238, 211, 102, 89, 109, 72, 110, 139, 64, 226, 119, 206, 160, 213, 97, 130, 212, 204, 142, 220, 73, 68, 29, 61, 168, 24, 135, 96, 243, 219, 2, 196, 161, 157, 63, 77, 166, 122, 186, 86, 21, 184, 179, 88, 35, 79, 90, 148, 52, 205, 176, 150, 128, 193, 158, 95, 173, 180, 93, 145, 13, 235, 107, 14, 249, 131, 19, 103, 100, 164, 20, 118, 159, 232, 38, 129, 244, 116, 228, 59, 183, 55, 199, 106, 15, 152, 239, 140, 209, 108, 85, 197, 16, 224, 105, 227, 169, 71, 58, 18, 144, 252, 136, 3, 171, 91, 156, 31, 114, 47, 214, 115, 191, 53, 43, 37, 99, 7, 216, 175, 27, 174, 202, 162, 188, 94, 113, 65, 163, 50, 45, 1, 67, 6, 54, 223, 76, 33, 247, 254, 178, 185, 0, 124, 230, 147, 42, 177, 25, 28, 36, 111, 49, 12, 143, 127, 208, 60, 83, 117, 98, 245, 218, 132, 210, 75, 189, 4, 9, 62, 66, 87, 48, 69, 125, 30, 56, 149, 146, 57, 187, 84, 40, 181, 101, 240, 121, 104, 80, 242, 44, 32, 112, 172, 231, 165, 170, 198, 138, 74, 251, 225, 203, 92, 222, 236, 215, 141, 246, 126, 234, 250, 120, 51, 82, 137, 248, 134, 233, 155, 207, 133, 41, 154, 217, 11, 153, 167, 201, 255, 78, 192, 34, 221)

        init {
            val next = unpackStrings("5]t\u000c\u0005J4\u000f<!\u00a3\u00b0H\u000d\u00b9\u00db\u00c4\u00e5\u0096x\u0013\u009e\u00cd\u0011\u00c4\u008d\u00c4\u00e6\u00c1\$\u001b(\u009c\u00d1\u001c\u00fd\u00e1dJRH", 7, 46, 0)
            unpackStrings("b\u000a#[R\u001dcb\u000a\u0001b\u0001b\u0014\u00b6w\u0006\u00ba\u0017\u0013\u0099\u0006\u00d51\u00e9\u00d5\u00c2:\u0094\u000f\u00d1\u0094L\u0096\u000bC\"\u00c2m \u000b\u00a8\u00b4\u00fe\u00e6\u00be\u000d\u001b\u00aa\u00c6gB\$A\u0083\u00e8\u00c3\u00f9\u00ea\u00f3\u000c\u008f\u00a7O\u00c6\u0014\u000bx\u000b\u0016t\u00fe\u0003\u0001b\u000a\u00f5Q\u00bd\u00f3\u00a79\u008c?r\u00b3\u000a\u00d8\u00e6\u00d8\u00c8\u008f\u0015\u00d3\u00c9\u00dfT\u0004\u00bed\u00b7\u00a3\u000d\u00b70\u00d9\u00dc\u00a1\u00e3\u00bf\u00c6\u009a\$\u0080\u00bdS\u000eJAf\u00f2V&A~E-w@<V\u000ct\u00c5\u00a1b\u00ae4^=\u00a6b\u000dx\u000f=v\u0088\u0014\u008b\u00fa\u00fa\u00e42O\u009f\u000d\u00fb\u0095\u00a1\u000f\u000eh\u00ee\u00d7G\u0082c\u00ea\u0001\u00ae\u00f3\u000a=&f\u000e\u00e6\u0012\u00f5\u0095\u00fby\u0080\"\u00aa\u008e\u0099+\u0099\u00e9\u0001b", 9, 121, next)
        }

        // Splits a blob of length-prefixed segments into the string table, unmasking each segment
        private fun unpackStrings(blob: String, firstLength: Int, mask: Int, start: Int): Int {
            var index = start
            var length = firstLength
            var position = -1
            while (true) {
                position++
                val chars = blob.substring(position, position + length).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (mask xor STRING_MASK[i % 7])).toChar()
                }
                encodedStrings[index++] = String(chars).intern()
                position += length
                if (position >= blob.length) {
                    return index
                }
                length = blob[position].code
            }
        }

        // Decrypts an entry of the string table on first use and caches it
        private fun decodeString(seed: Int, offset: Int, key: Int): String {
            var decodedString: String
            val hash = ((seed xor key xor 40281) and 65535)
            if (decodedStrings[hash] == null) {
                val encodedString = encodedStrings[hash]
                val charArray = encodedString!!.toCharArray()

                val keyLow = DECODE_TABLE[charArray[0].code and 255]
                var keyHigh = ((offset xor key) and 65535)
                var keyCurrent = (keyHigh and 255) - keyLow
                if (keyCurrent < 0) keyCurrent += 256
                keyHigh = (keyHigh ushr 8) - keyLow
                if (keyHigh < 0) keyHigh += 256

                for (i in charArray.indices) {
                    if (i % 2 == 0) {
                        charArray[i] = (charArray[i].code xor keyCurrent).toChar()
                        val n = (keyCurrent shl 5) or (keyCurrent ushr 3)
                        keyCurrent = (n xor charArray[i].code) and 255
                    } else {
                        charArray[i] = (charArray[i].code xor keyHigh).toChar()
                        val n = (keyHigh shl 5) or (keyHigh ushr 3)
                        keyHigh = (n xor charArray[i].code) and 255
                    }
                }
                decodedString = String(charArray)
                decodedStrings[hash] = decodedString.intern()
            }
            return decodedStrings[hash]!!
        }
    }
}
