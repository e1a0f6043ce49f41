package com.jetbrains.rdserver.ui.converters

import com.intellij.uiDesigner.core.GridConstraints
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import kotlin.Pair
import kotlin.jvm.internal.Ref
import java.awt.Component
import java.util.SortedMap
import javax.swing.JComponent

internal class BeJPanelGridLayoutManagerToBeControlClosure3(
  private val component2Constraint: SortedMap<Int, MutableList<Pair<Component, GridConstraints>>>,
  private val currentRow: Ref.IntRef,
  private val currentColumn: Ref.IntRef,
  private val rows: IntArray,
  private val panel: BeJPanel,
) :
  Function1<SpanGridBuilder, kotlin.Unit> {
  override fun invoke(verticalGrid: SpanGridBuilder) {
    for ((_, componentsWithConstraints) in component2Constraint) {
      for ((component, constraint) in componentsWithConstraints.sortedWith(BeJPanelGridLayoutManagerToBeControlInvokeLambdaInlinedSortedByClosure3x2x1())) {
        if (!component.isVisible) continue  // Skip invisible components

        if (component !is JComponent) continue  // Only JComponents are converted
        var newLine = constraint.row > currentRow.element
        if (newLine) {
          currentColumn.element = 0
        }
        val verticalFit =
          if (rows[constraint.row] <= 0)
            BeSizingType.Fit
          else
            BeSizingType.Fill
        if (constraint.column > currentColumn.element) {
          // Fill the columns before this component with an empty cell
          val deltaColumns = constraint.column - currentColumn.element
          if (newLine) {
            verticalGrid.newRowChild(verticalFit, BeSizingType.Fill, deltaColumns) {
              BeJPanelGridLayoutManagerToBeControlClosure3x1x2x1.invoke()
            }
            // The row has already been started by the empty cell
            newLine = false
          } else {
            verticalGrid.existingRowChild(BeSizingType.Fill, deltaColumns) {
              BeJPanelGridLayoutManagerToBeControlClosure3x1x2x2.invoke()
            }
          }
        }
        val horizontalFit =
          if (constraint.colSpan != 1) BeSizingType.Fill
          else if (panel.shouldFill(constraint.fill, constraint.hSizePolicy, false)) BeSizingType.Fill
          else BeSizingType.Fit
        val control = component.toBeModel(panel.trackOptions, panel.lifetime)
        val sizedControl = panel.withSizeConstraints(control, constraint)
        if (newLine) {
          verticalGrid.newRowChild(verticalFit, horizontalFit, constraint.colSpan, constraint.rowSpan, false,
                                   BeJPanelGridLayoutManagerToBeControlClosure3x1x2x3(sizedControl))
        } else {
          verticalGrid.existingRowChild(horizontalFit, constraint.colSpan, constraint.rowSpan) {
            BeJPanelGridLayoutManagerToBeControlClosure3x1x2x4(sizedControl).invoke()
          }
        }
        currentColumn.element = constraint.column + constraint.colSpan
        currentRow.element = constraint.row
      }
    }
  }
}
