package com.jetbrains.rd.ui.bindable

import com.intellij.idea.openProject
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeBackgroundColorModifier
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rdserver.internal.TestIde
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import javax.swing.AbstractButton
import javax.swing.JLabel

/** A project of the IDE stand-in, with this plug-in's services. */
fun openTestProject(): Project = TestIde().let { openProject(it.start(), Files.createDirectories(it.home.resolve("views"))) }

/**
 * A label with one plain text part.
 */
fun label(text: String) = BeRichText().apply { this.text.set(RichTextModel(listOf(RichStringModel(text)))) }

fun button(text: String) = BeButton().apply { this.text.set(text) }

fun gridOf(vararg controls: BeControl) =
  BeGrid().apply { items.set(controls.map { BeGridElement(it, BeUnitSize(BeSizingType.Fit, 1)) }) }

/** Three lines, "Build", "Test" (on a pink background, expanded, with one child line) and "Deploy", each with a button. */
fun sampleTreeGrid(showAsList: Boolean = false): BeTreeGrid {
  // Each line is one styled cell holding a grid of a label and a "Run <name>" button.
  fun line(name: String) = BeTreeGridLine(listOf(BeStyleControl(gridOf(label(name), button("Run $name")))))
  val lines = listOf("Build", "Test", "Deploy").map(::line)
  (lines[1].cells[0] as BeStyleControl).backgroundColor.set(BeBackgroundColorModifier(ColorModel(255, 200, 200)))
  lines[1].children.add(line("Unit tests"))
  lines[1].isExpanded.set(true)
  // The root line has no cells; only its children become rows.
  return BeTreeGrid(BeTreeGridLine(emptyList()), BeTreeConfiguration(showAsList)).apply { fakeRoot.children.addAll(lines) }
}

/** The texts of the labels and buttons in the component, in order. */
fun textsIn(component: Component): List<String> = when (component) {
  is JLabel -> listOf(component.text)
  is AbstractButton -> listOf(component.text)
  is Container -> component.components.flatMap(::textsIn)
  else -> emptyList()
}
