package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeBackgroundColorModifier
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeOpacityModifier
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.label
import com.jetbrains.rd.ui.bindable.openTestProject
import com.jetbrains.rd.ui.bindable.sampleTreeGrid
import com.jetbrains.rd.ui.bindable.textsIn
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.awt.Container
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import javax.swing.JScrollPane
import javax.swing.UIManager

class BeTreeTest {
  @Test
  fun `a tree of three lines renders each line's controls and its row background`() {
    val lifetime = LifetimeDefinition()
    val project = openTestProject()
    val treeGrid = sampleTreeGrid()
    // The view is a scroll pane whose viewport holds the BeTree.
    val tree = (getView(treeGrid, lifetime, project) as JScrollPane).viewport.view as BeTree

    // Renders every visible row and collects its texts; "Test" was set expanded, so its child is a
    // row too.
    fun rowTexts() = (0 until tree.rowCount).map { row ->
      textsIn(tree.cellRenderer.getTreeCellRendererComponent(tree, tree.getPathForRow(row).lastPathComponent,
                                                             false, false, true, row, false))
    }
    // Rows run depth first: the child of the expanded "Test" line comes right after it.
    assertEquals(listOf(listOf("Build", "Run Build"), listOf("Test", "Run Test"), listOf("Unit tests", "Run Unit tests"),
                        listOf("Deploy", "Run Deploy")), rowTexts())

    tree.setSize(400, tree.preferredSize.height)
    // Paints the whole tree to an image so row backgrounds can be read by pixel.
    val image = BufferedImage(tree.width, tree.height, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().also { tree.paint(it) }.dispose()
    // Samples near the right edge at the row's middle: row 1, "Test", is pink, row 0 keeps the
    // tree's background.
    fun rightEdgeOf(row: Int) = Color(image.getRGB(tree.width - 2, tree.getRowBounds(row).run { y + height / 2 }))
    assertEquals(Color(255, 200, 200), rightEdgeOf(1))
    assertEquals(tree.background, rightEdgeOf(0))

    val runTest = treeGrid.descendantsOfType(BeButton::class.java).single { it.text.value == "Run Test" }
    runTest.tooltip.set("Runs the tests")
    val testRow = tree.getRowBounds(1)
    // A point 3 pixels inside the right end of the "Test" row is expected to land on its button,
    // whose tooltip was set after the view was built.
    val onButton = MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, testRow.x + testRow.width - 3, testRow.centerY.toInt(), 0, false)
    assertEquals("Runs the tests", tree.getToolTipText(onButton))

    // Removing a root line and replacing one in place both reach the rows.
    treeGrid.fakeRoot.children.removeAt(0)
    assertEquals(listOf("Test", "Unit tests", "Deploy"), rowTexts().map { it.first() })
    // After the removal, index 1 is "Deploy".
    treeGrid.fakeRoot.children[1] = BeTreeGridLine(listOf(label("Ship")))
    assertEquals(listOf("Test", "Unit tests", "Ship"), rowTexts().map { it.first() })

    val list = (getView(sampleTreeGrid(showAsList = true), lifetime, project) as JScrollPane).viewport.view as BeTree
    list.setSize(300, 100)
    val firstRow = list.cellRenderer.getTreeCellRendererComponent(list, list.getPathForRow(0).lastPathComponent, false, false, true, 0, false)
    // As a list, a row's renderer component spans the tree's full width.
    assertEquals(300, firstRow.preferredSize.width)

    val faded = BeStyleControl(label("Faded")).apply { opacity.set(BeOpacityModifier(0.4f)) }
    val pink = BeStyleControl(label("Pink")).apply { backgroundColor.set(BeBackgroundColorModifier(ColorModel(255, 200, 200))) }
    val styled = BeTreeGrid(BeTreeGridLine(emptyList()), BeTreeConfiguration(false))
    styled.fakeRoot.children.addAll(listOf(faded, pink).map { BeTreeGridLine(listOf(it)) })
    val styledTree = (getView(styled, lifetime, project) as JScrollPane).viewport.view as BeTree
    // a cell's own colours: laid out and painted on white as the tree's renderer gives it (the text colour as is, or faded)
    fun paintsInFullColour(row: Int): Boolean {
      val cell = styledTree.cellRenderer.getTreeCellRendererComponent(styledTree, styledTree.getPathForRow(row).lastPathComponent,
                                                                      false, false, true, row, false) as Container
      fun layOut(container: Container) { container.doLayout(); container.components.filterIsInstance<Container>().forEach(::layOut) }
      cell.size = cell.preferredSize
      layOut(cell)
      val image = BufferedImage(cell.width, cell.height, BufferedImage.TYPE_INT_RGB)
      // Filled white first so a faded cell's text blends lighter instead of matching the text
      // colour.
      image.createGraphics().also { it.color = Color.WHITE; it.fillRect(0, 0, cell.width, cell.height); cell.paint(it) }.dispose()
      val text = UIManager.getColor("Label.foreground").rgb
      // True only when some pixel is exactly the label foreground; the 0.4-opacity cell never
      // paints it.
      return (0 until cell.width).any { x -> (0 until cell.height).any { y -> image.getRGB(x, y) == text } }
    }
    assertFalse(paintsInFullColour(0))
    assertTrue(paintsInFullColour(1))
    // Row 0 again after row 1: rendering the pink row leaves nothing behind that makes the faded
    // row paint in full colour.
    assertFalse(paintsInFullColour(0))
    lifetime.terminate()
  }
}
