package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.OptProperty

/** Controls in a row (or a column), each sized and aligned by its element. */
class BeGrid(
  val orientation: GridOrientation = GridOrientation.Horizontal,
  val intercellSpacing: BeMarginType = BeMarginType.Small,
) : BeControl() {
  /**
   * Unset until filled; the list's order is the items' order along the orientation.
   */
  val items: IOptProperty<List<BeGridElement>> = OptProperty()
}
