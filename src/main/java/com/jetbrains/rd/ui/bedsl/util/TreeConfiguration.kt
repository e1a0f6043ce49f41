package com.jetbrains.rd.ui.bedsl.util

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration

/** A tree grid's settings and its column headers' controls; [beConfiguration] is what the guest gets of them. */
data class TreeConfiguration(val settings: TreeSettings = TreeSettings(), val columnElements: List<BeControl> = emptyList()) {
  /**
   * Each read builds a new BeTreeConfiguration. The column elements are not part of it.
   */
  val beConfiguration: BeTreeConfiguration get() = BeTreeConfiguration(settings.showAsList, settings.backendContextMenu)
}
