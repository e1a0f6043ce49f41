package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JComponent
import javax.swing.JList

object TreeGridConverterUtil {
  /** The name of a line's extension holding its row's value (after the extension prefix, see [putListRowData]). */
  const val LIST_ROW_DATA = "listRowData"

  /** A list as a tree grid: a line per row with the rendered row's controls, carrying the row's value. */
  fun <T> JList<T>.toBeTreeGrid(trackOptions: TrackOptions, lifetime: Lifetime): BeTreeGrid {
    // The root line is empty and holds one child per row; showAsList draws them flat.
    val grid = BeTreeGrid(BeTreeGridLine(emptyList()), BeTreeConfiguration(showAsList = true))
    for (index in 0 until model.size) {
      val value = model.getElementAt(index)
      // Each row is rendered unselected and without focus, so the guest gets the plain look. The
      // renderer must return a JComponent.
      val rendered = cellRenderer.getListCellRendererComponent(this, value, index, false, false) as JComponent
      val line = BeTreeGridLine(listOf(rendered.toBeModel(trackOptions, lifetime)))
      line.putListRowData(value as Any)
      // Selecting a line on the guest selects the same index on the host; deselecting changes
      // nothing.
      line.isSelected.advise(lifetime) { if (it) selectedIndex = index }
      // Rows are read once and in model order, so a line's position is its index; later model
      // changes don't reach the grid.
      grid.fakeRoot.children.add(line)
    }
    return grid
  }

  // "Extension:" is the prefix the readers put before an extension's name (BeMenuPopupSettings' string table).
  private fun BeTreeGridLine.putListRowData(value: Any) = getOrCreateExtension("Extension:$LIST_ROW_DATA", Any::class) { value }
}
