package com.jetbrains.rd.ui.bindable.views.utils

import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.border.Border

/**
 * The side names that MigLayout's gap constraints take after "gap".
 */
enum class BeMarginDirection(val side: String) { L("left"), T("top"), R("right"), B("bottom") }

/** The MigLayout gap of that kind on that side, e.g. "gapleft 4px". */
fun marginTypeToString(type: BeMarginType, direction: BeMarginDirection): String {
  // None still yields a constraint, e.g. "gaptop 0px".
  val pixels = when (type) {
    BeMarginType.None -> 0
    BeMarginType.Small -> 4
    BeMarginType.Large -> 12
  }
  return "gap${direction.side} ${pixels}px"
}

/**
 * JBUI takes top, left, bottom, right, not the margin's field order.
 */
fun marginToBorder(margin: BeMargin): Border = JBUI.Borders.empty(margin.top, margin.left, margin.bottom, margin.right)

/** Keeps the component's visibility, enabled state and tooltip those of the control while the lifetime lives. */
fun bindDefaultProperties(control: BeControl, lifetime: Lifetime, component: JComponent) {
  control.visible.advise(lifetime) {
    // Any visibility but Visible hides the component.
    component.isVisible = it == ControlVisibility.Visible
    // Lays the parent out again so that it gives or frees the room.
    component.revalidate()
  }
  control.enabled.advise(lifetime) { component.isEnabled = it }
  control.tooltip.advise(lifetime) { component.toolTipText = it }
}

/** A component name for the control: its id, else its kind and protocol id. */
fun generateName(control: BeControl): String =
  control.controlId.value.ifEmpty { "${control.javaClass.simpleName}#${control.rdid.hash}" }

/** The mnemonic of a label: the character at its shortcut index. */
fun getLabelShortcut(content: BeAbstractText): Char =
  content.text.value.plainText().getOrNull(content.shortcutIndex.value) ?: ' '

/**
 * Only the parts' texts are kept, joined in order; their formatting is dropped.
 */
fun RichTextModel.plainText(): String = parts.joinToString("") { it.text }
