package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

/** A line as its presenter sees it: its id, whether it is selected, and [signal] when the guest activates it. */
class ListNodeProperties {
  /**
   * The id stays null until the presenter sets one.
   */
  val id: IProperty<String?> = Property(null)
  val selected: IProperty<Boolean> = Property(false)
  val signal: ISignal<Boolean> = Signal()
}

/** Whether a tree line is expanded, as its presenter is told. */
class TreeNodeProperties(val expanded: Boolean)

/** A tree line's child items (each becomes a child line) and whether it is expanded. */
class TreeNodePropertiesWithChildren<T> {
  val children = ViewableList<T>()
  /**
   * Lines start collapsed.
   */
  val expanded: IProperty<Boolean> = Property(false)
}

/** Gives the control its id, when there is one. */
fun BeControl.beInit(id: String?) {
  // A null or blank id leaves controlId unchanged.
  if (!id.isNullOrBlank()) controlId.set(id)
}

/** The root node of a tree is its root context itself. */
internal object BeDslTreeGridTreeClosure4 : (Lifetime, Any?) -> Any? {
  /**
   * A tree's root needs no separate node object, so the root context serves as the root node.
   */
  override fun invoke(lifetime: Lifetime, rootContext: Any?): Any? = rootContext
}

/** The root's controls go into the grid's fake root line. */
internal class BeDslTreeGridTreeClosure5x1(private val line: BeTreeGridLine) : (List<BeControl>) -> BeTreeGridLine {
  override fun invoke(controls: List<BeControl>): BeTreeGridLine {
    (line.cells as MutableList<BeControl>).apply { clear(); addAll(controls) }
    return line
  }
}

/** Any other node becomes a new line of its controls. */
internal object BeDslTreeGridBuildTreeNodeClosure3 : (List<BeControl>) -> BeTreeGridLine {
  /**
   * Unlike the root, each node gets a new line.
   */
  override fun invoke(controls: List<BeControl>): BeTreeGridLine = BeTreeGridLine(controls)
}
