package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.line
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer
import net.miginfocom.swing.MigLayout

/**
 * Paints a list item (a control) or a tree node (its line's cells) through one [BeControlsRenderer] per column,
 * each column aligned as given (the last alignment for the columns past the list).
 */
class RdCellRenderer(
  private val project: Project,
  private val isBackgroundVisible: Boolean,
  private val alignments: List<BeAlignment>,
) : ListCellRenderer<Any?>, TreeCellRenderer {
  /**
   * One renderer per column, added as wider rows come and never removed; the columns are reused
   * for every row.
   */
  private val columns = ArrayList<BeControlsRenderer>()
  /**
   * One panel reused for every row of two or more cells.
   */
  private val row = JPanel(MigLayout("ins 0, gap 0")).apply { isOpaque = false }

  override fun getListCellRendererComponent(list: JList<out Any?>, value: Any?, index: Int, isSelected: Boolean,
                                            cellHasFocus: Boolean): Component =
    render(listOfNotNull(value as? BeControl), list, null, RdCellSettings(isSelected, cellHasFocus))

  override fun getTreeCellRendererComponent(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean,
                                            leaf: Boolean, row: Int, hasFocus: Boolean): Component =
    render((value as? DefaultMutableTreeNode)?.line()?.cells.orEmpty(), tree, tree, RdCellSettings(selected, hasFocus))

  private fun render(cells: List<BeControl>, table: JComponent, tree: JTree?, settings: RdCellSettings): JComponent {
    while (columns.size < cells.size) columns += BeControlsRenderer(project, isBackgroundVisible, tree)
    val components = cells.mapIndexed { i, cell ->
      columns[i].resetCounter()
      // For example, with alignments [Left, Right], the columns are Left, Right, Right and so on.
      columns[i].reset(cell, settings, table, alignments.getOrElse(i) { alignments.last() })
    }
    // A single cell is returned as it is, without the row panel.
    if (components.size == 1) return components[0]
    // The shared row is emptied before this row's components go in.
    row.removeAll()
    components.forEach { row.add(it) }
    return row
  }
}
