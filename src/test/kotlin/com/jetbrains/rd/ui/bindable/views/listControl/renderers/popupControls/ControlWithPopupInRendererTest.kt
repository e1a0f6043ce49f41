package com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.button
import com.jetbrains.rd.ui.bindable.gridOf
import com.jetbrains.rd.ui.bindable.label
import com.jetbrains.rd.ui.bindable.openTestProject
import com.jetbrains.rd.ui.bindable.textsIn
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.Point
import java.awt.event.MouseEvent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingUtilities
import net.miginfocom.swing.MigLayout

class ControlWithPopupInRendererTest {
  /** An in-cell control whose popup offers the buttons given. */
  private class ButtonsInRenderer(project: Project, container: BeControl) : ControlWithPopupInRenderer(project, MigLayout(), container) {
    /**
     * Gives the test access to myList, the popup's list.
     */
    val list get() = myList

    fun edit(value: BeControl, buttons: List<BeControl>) {
      // A no-op chosen-item callback, so the only effect recorded below is the button's own
      // action.
      mySetItemChosen = {}
      init(value, true, 0, buttons)
      setValue(value, RdCellSettings(isSelected = true, hasFocus = true, isEditor = true))
    }
  }

  @Test
  fun `a renderer's popup opens under it, lists its buttons and clicking one fires its action`() {
    val lifetime = LifetimeDefinition()
    val run = button("Run")
    val debug = button("Debug")
    val fired = ArrayList<String>()
    run.action.click.advise(lifetime) { fired += "Run" }
    debug.action.click.advise(lifetime) { fired += "Debug" }
    val container = gridOf().apply { visible.set(ControlVisibility.Visible) }
    // Top at y = 30 with height 20, so the popup is expected to start at y = 30 + 20 = 50.
    val control = ButtonsInRenderer(openTestProject(), container).apply { setBounds(0, 30, 120, 20) }
    // A parent with a null layout gives the control a hierarchy without moving it from the bounds
    // set above.
    JPanel(null).add(control)
    control.edit(label("Run…"), listOf(run, debug))

    // Two presses at (5, 5), inside the control; the assertions below expect the popup open after
    // them.
    repeat(2) { control.dispatchEvent(MouseEvent(control, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)) }
    val list = control.list
    assertEquals(Point(0, 50), SwingUtilities.getAncestorOfClass(JScrollPane::class.java, list).location)  // right under the control
    // Each entry renders exactly its button's text, in the order given.
    assertEquals(listOf(listOf("Run"), listOf("Debug")), (0 until list.model.size).map {
      textsIn(list.cellRenderer.getListCellRendererComponent(list, list.model.getElementAt(it), it, false, false))
    })

    // The centre of the second row, so the release picks that row.
    val debugRow = list.getCellBounds(1, 1)
    list.dispatchEvent(MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, debugRow.centerX.toInt(), debugRow.centerY.toInt(),
                                  1, false, MouseEvent.BUTTON1))
    // Only the clicked button fires; the other stays silent.
    assertEquals(listOf("Debug"), fired)
    lifetime.terminate()
  }
}
