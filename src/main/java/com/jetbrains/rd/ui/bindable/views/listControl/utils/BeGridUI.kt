package com.jetbrains.rd.ui.bindable.views.listControl.utils

import com.intellij.util.ui.UIUtil
import java.awt.Color

object BeGridUI {
  /**
   * Alpha 0, fully transparent.
   */
  private val transparent = Color(0, 0, 0, 0)

  /** A cell's background: the selection colour when selected, else the list's (none when the cell is not opaque). */
  fun getBackground(isSelected: Boolean, hasFocus: Boolean = true, isOpaque: Boolean = true): Color =
    if (isSelected || isOpaque) UIUtil.getListBackground(isSelected, hasFocus) else transparent
}
