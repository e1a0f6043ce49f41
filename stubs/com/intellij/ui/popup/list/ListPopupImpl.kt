// Stand-in for the IDE's ListPopupImpl: a list step's values in a JList, each row its text and, where it has a
// submenu, the menu arrow; a click chooses the value (a submenu opens beside, a final choice closes the popup).
package com.intellij.ui.popup.list

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.WizardPopup
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer

open class ListPopupImpl(project: Project?, parent: WizardPopup?, override val step: ListPopupStep<Any>, parentValue: Any?)
  : WizardPopup(project, parent, step), ListPopup {
  val list: JList<Any> = JList(step.values.toTypedArray<Any>())

  override val content: JComponent = JScrollPane(list)
  override val listStep: ListPopupStep<*> get() = step

  init {
    list.cellRenderer = ListCellRenderer { _, value, _, selected, _ ->
      JPanel(BorderLayout()).apply {
        isOpaque = selected
        add(JLabel(step.getTextFor(value)), BorderLayout.CENTER)
        if (step.hasSubstep(value)) add(JButton(AllIcons.Icons.Ide.MenuArrow).apply { isBorderPainted = false }, BorderLayout.EAST)
      }
    }
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseReleased(e: MouseEvent) {
        val index = list.locationToIndex(e.point)
        if (index >= 0) choose(list.model.getElementAt(index), list.getCellBounds(index, index).let { Point(it.x + it.width, it.y) })
      }
    })
  }

  @Suppress("UNCHECKED_CAST")
  private fun choose(value: Any, at: Point) {
    val next = step.onChosen(value, true)
    if (next == PopupStep.FINAL_CHOICE) {
      setFinalRunnable(step.finalRunnable)
      cancel()
    }
    else if (next is ListPopupStep<*>) {
      ListPopupImpl(project, this, next as ListPopupStep<Any>, value).show(RelativePoint(list as Component, at))
    }
  }
}
