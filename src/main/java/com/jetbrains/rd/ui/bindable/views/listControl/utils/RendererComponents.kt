package com.jetbrains.rd.ui.bindable.views.listControl.utils

import java.awt.Component
import java.awt.Container
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities

/** The innermost component of a row's renderer under the mouse; the renderer is laid out in the row's bounds first. */
fun getDeepestRendererComponentByEvent(tree: JTree, renderer: JComponent, rowBounds: Rectangle, e: MouseEvent): Component? {
  // The point is taken into the tree's coordinates; an event with no component counts as from the
  // tree.
  val point = SwingUtilities.convertPoint(e.component ?: tree, e.point, tree)
  // A renderer is not on screen, so its size must be set by hand before any hit test.
  renderer.setBounds(0, 0, rowBounds.width, rowBounds.height)
  layOut(renderer)
  // The point is made relative to the row. At (130, 45) with the row at (20, 40), it becomes (110,
  // 5).
  return SwingUtilities.getDeepestComponentAt(renderer, point.x - rowBounds.x, point.y - rowBounds.y)
}

/**
 * Parents are laid out before their children, since a child's size comes from its parent's layout;
 * doLayout alone reaches only direct children.
 */
private fun layOut(container: Container) {
  container.doLayout()
  container.components.forEach { if (it is Container) layOut(it) }
}

/** This component and its parents up to (without) [root], innermost first. */
fun Component.pathToRoot(root: Component): List<Component> =
  generateSequence(this) { it.parent }.takeWhile { it !== root }.toList()
