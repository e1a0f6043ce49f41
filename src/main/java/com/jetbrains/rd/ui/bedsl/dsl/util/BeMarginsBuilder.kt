package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin

/** Builds the margins around a control. */
class BeMarginsBuilder {
  /**
   * The argument order is left, top, right, bottom.
   */
  fun margin(left: Int, top: Int, right: Int, bottom: Int): BeMargin = BeMargin(left, top, right, bottom)
}
