package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

/** A row of a tree grid: its cells' controls, and its child lines. */
class BeTreeGridLine(val cells: List<BeControl>) : BeControl() {
  /**
   * Children are controls, not only lines, so any control can hang under a line.
   */
  val children: IMutableViewableList<BeControl> = ViewableList()
  /**
   * Every line starts collapsed and unselected.
   */
  val isExpanded: IProperty<Boolean> = Property(false)
  val isSelected: IProperty<Boolean> = Property(false)

  /** The client activated the line (a double click or Enter). */
  val signal: ISignal<Unit> = Signal()
}
