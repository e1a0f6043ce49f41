package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

/** A menu: its items are lines, a submenu's items the children of its line; [visibleRowsCount] rows show at once. */
class BeListMenu : BeControl() {
  val menuItems: IMutableViewableList<BeTreeGridLine> = ViewableList()
  /**
   * Starts at 0; the items are viewable, so lines can arrive after the menu shows.
   */
  val visibleRowsCount: IProperty<Int> = Property(0)
}
