package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeDynamicContent
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.label
import com.jetbrains.rd.ui.bindable.openTestProject
import com.jetbrains.rd.ui.bindable.textsIn
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import javax.swing.JScrollPane
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener

class BeDynamicContentRendererTest {
  @Test
  fun `a cell of dynamic content paints the control it holds now and is painted again on each change`() {
    val lifetime = LifetimeDefinition()
    val status = BeDynamicContent().apply { content.set(label("Waiting")) }
    val treeGrid = BeTreeGrid(BeTreeGridLine(emptyList()), BeTreeConfiguration(false))
    treeGrid.fakeRoot.children.add(BeTreeGridLine(listOf(status)))
    // getView returns a scroll pane around the tree, so the BeTree is taken from the viewport, and
    // its model is where node changes are observed.
    val tree = (getView(treeGrid, lifetime, openTestProject()) as JScrollPane).viewport.view as BeTree
    var repaints = 0
    // Only treeNodesChanged is counted; each change that should repaint the row must arrive as one
    // of these.
    tree.model.addTreeModelListener(object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) { repaints++ }
      override fun treeNodesInserted(e: TreeModelEvent) {}
      override fun treeNodesRemoved(e: TreeModelEvent) {}
      override fun treeStructureChanged(e: TreeModelEvent) {}
    })
    // Renders row 0 anew on every call, so each assertion sees the content current at that moment.
    fun row() = tree.cellRenderer.getTreeCellRendererComponent(tree, tree.getPathForRow(0).lastPathComponent, false, false, true, 0, false)
    assertEquals(listOf("Waiting"), textsIn(row()))

    val done = label("Done")
    status.content.set(done)
    assertEquals(listOf("Done"), textsIn(row()))
    // Swapping the held control counts as one change.
    assertEquals(1, repaints)
    done.text.set(RichTextModel(listOf(RichStringModel("Done in 2 s"))))
    done.enabled.set(false)
    assertEquals(listOf("Done in 2 s"), textsIn(row()))
    done.visible.set(ControlVisibility.Hidden)
    // Text, enabled and visibility changes on the held control each count once: 1 + 3 = 4.
    assertEquals(4, repaints)
    // Walks down while each container has exactly one child; the innermost component reached must
    // be hidden.
    assertFalse(generateSequence(row()) { (it as? java.awt.Container)?.components?.singleOrNull() }.last().isVisible)

    // Once the lifetime ends the cell stops listening, so a new content adds no change.
    lifetime.terminate()
    status.content.set(label("Again"))
    assertEquals(4, repaints)
  }
}
