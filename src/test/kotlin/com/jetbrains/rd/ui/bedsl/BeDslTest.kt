package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.table
import com.jetbrains.rd.ui.bedsl.dsl.tree
import com.jetbrains.rd.ui.bedsl.extensions.addElement
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rd.ui.bedsl.extensions.getBeLabelWithShortCut
import com.jetbrains.rd.ui.bedsl.util.TreeConfiguration
import com.jetbrains.rd.ui.bedsl.util.TreeSettings
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.ViewableList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BeDslTest {
  /**
   * The single text part of a line's only cell, or of the control itself when it is not a line;
   * fails on more cells or parts.
   */
  private val BeControl.shown: String get() = ((this as? BeTreeGridLine)?.cells?.single() ?: this).let { (it as BeRichText).text.value.parts.single().text }

  @Test
  fun `a tree grid shows its items and their children as lines and follows the item list`() {
    val lifetime = LifetimeDefinition()
    val items = ViewableList<String>().apply { addAll(listOf("src", "README")) }
    // The child factory gives "src" one child and every other item none; each item renders as one
    // label.
    val grid = tree(items, lifetime, TreeConfiguration(TreeSettings(emptyText = "Nothing")), "files",
                    { if (it == "src") ViewableList<String>().apply { add("Main.kt") } else ViewableList() }) { _, item, _, _ -> listOf(label(item)) }
    assertEquals(listOf("src", "README"), grid.fakeRoot.children.map { it.shown })
    assertEquals(listOf("Main.kt"), (grid.fakeRoot.children[0] as BeTreeGridLine).children.map { it.shown })
    assertEquals("Nothing", grid.emptyText.value!!.text.parts.single().text)
    // The lines follow the list: remove drops a line, and setting an index replaces it in place.
    items.remove("src")
    assertEquals(listOf("README"), grid.fakeRoot.children.map { it.shown })
    items[0] = "LICENSE"
    assertEquals(listOf("LICENSE"), grid.fakeRoot.children.map { it.shown })

    val list = table(listOf("a", "b"), lifetime, TreeConfiguration()) { _, item, _ -> listOf(label(item)) }
    // table shows its items as a flat list and selects only the first line.
    assertEquals(true, list.configuration.showAsList)
    assertEquals(listOf(true, false), list.fakeRoot.children.map { (it as BeTreeGridLine).isSelected.value })
  }

  @Test
  fun `labels drop the mnemonic mark and a grid gets its elements in order`() {
    // The leading underscore marks the mnemonic and is dropped, and the first letter comes out
    // capitalised; getBeLabel keeps the text as is.
    assertEquals("Open file", "_open file".getBeLabelWithShortCut().shown)
    assertEquals("open file", "open file".getBeLabel().shown)
    val grid = BeGrid().addElement(label("a")).addElement(label("b"))
    // addElement returns the grid, so calls chain and keep their order.
    assertEquals(listOf("a", "b"), grid.items.valueOrNull!!.map { it.content.shown })
  }
}
