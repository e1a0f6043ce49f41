package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue

@Suppress("DEPRECATION")
fun String.getBeLabelWithShortCut(lifetime: Lifetime? = null, capitalize: Boolean = true): BeRichText {
    var textWithShortcut = this.replaceFirst("_", "", false)
    if(capitalize)
    {
            textWithShortcut = textWithShortcut.capitalize()
    }
    val label = BeRichText(false)
    label.text.set(RichTextModel(listOf(RichStringModel(textWithShortcut))))
    var localtextChangeCookie = false
    if(lifetime != null)
    {
        label.text.change.advise(lifetime) {
            // Skips re-entrant change notifications
            if (localtextChangeCookie) return@advise
            localtextChangeCookie = true
            localtextChangeCookie = false
        }
    }
    label.visible.set(ControlVisibility.Visible)
    return label
}

public fun String.getBeLabel(lifetime: Lifetime? = null): BeRichText {
    return getBeLabelWithShortCut(lifetime, capitalize = false)
}

public fun BeGrid.addElement(control: BeControl, size: BeSizingType = BeSizingType.Fit): BeGrid {
    val gridElements = mutableListOf(BeGridElement(control, BeUnitSize(size, 1)))
    val newItems: MutableList<BeGridElement> =
        if (items.hasValue) items.valueOrNull?.toMutableList() ?: ArrayList() else ArrayList()
    newItems.addAll(gridElements)
    items.set(newItems)
    return this
}

/**
 * We're getting first character after "_" and it will be shortcut
 */
private fun getShortcut(description: String): Char {
    val shortcutMarkIndex = description.indexOf('_')
    if (shortcutMarkIndex < 0) {
        return ' '
    }
    if (shortcutMarkIndex + 1 >= description.length) {
        return ' '
    }
    return description[shortcutMarkIndex + 1]
}
