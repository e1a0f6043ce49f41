package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.ui.bindable.button
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.gridOf
import com.jetbrains.rd.ui.bindable.label
import com.jetbrains.rd.ui.bindable.openTestProject
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

class GridViewControlTest {
  @Test
  fun `a grid of two labels and a button lays them out in order and follows a visibility change`() {
    val project = openTestProject()
    val name = label("Name")
    val city = label("City").apply { shortcutIndex.set(0); target.set("ok") }
    val ok = button("OK").apply { controlId.set("ok") }
    val lifetime = LifetimeDefinition()
    val panel = getView(gridOf(name, city, ok), lifetime, project) as JPanel
    // Sizes the panel to its preferred size and lays it out so child positions are set; rerun
    // after every change.
    fun layOut() = panel.run { size = preferredSize; doLayout() }
    layOut()

    // The panel holds the three views in model order.
    val (nameLabel, cityLabel, okButton) = panel.components
    assertEquals(listOf("Name", "City", "OK"), listOf((nameLabel as JLabel).text, (cityLabel as JLabel).text, (okButton as JButton).text))
    assertTrue(nameLabel.x < cityLabel.x && cityLabel.x < okButton.x)
    // The label's target "ok" resolves to the button with that control id.
    assertSame(okButton, cityLabel.labelFor)
    // A shortcut index of 0 makes the first letter, 'C', the mnemonic.
    assertEquals('C'.code, cityLabel.displayedMnemonic)

    val okX = okButton.x
    // Hiding the label frees its space, moving the button left; showing it again restores the same
    // x.
    city.visible.set(ControlVisibility.Hidden)
    layOut()
    assertFalse(cityLabel.isVisible)
    assertTrue(okButton.x < okX)
    city.visible.set(ControlVisibility.Visible)
    layOut()
    assertEquals(okX, okButton.x)

    // After the lifetime ends, model changes no longer reach the view.
    lifetime.terminate()
    city.visible.set(ControlVisibility.Hidden)
    assertTrue(cityLabel.isVisible)

    // a vertical grid flows top to bottom
    val column = BeGrid(GridOrientation.Vertical).apply { items.set(listOf(label("Top"), label("Bottom")).map { BeGridElement(it, BeUnitSize(BeSizingType.Fit, 1)) }) }
    val columnPanel = getView(column, LifetimeDefinition(), project) as JPanel
    columnPanel.run { size = preferredSize; doLayout() }
    val (top, bottom) = columnPanel.components
    // A vertical grid stacks its children at the same x.
    assertTrue(top.y < bottom.y && top.x == bottom.x)
  }
}
