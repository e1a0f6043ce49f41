package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.DefiniteProgress
import com.jetbrains.ide.model.uiautomation.IndefiniteProgress
import com.jetbrains.ide.model.uiautomation.ProgressTaskModel
import com.jetbrains.ide.model.uiautomation.TaskProgress
import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.label
import com.jetbrains.rd.ui.bindable.openTestProject
import com.jetbrains.rd.ui.bindable.textsIn
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import javax.swing.JPanel
import javax.swing.JProgressBar

class ProgressViewControlTest {
  @Test
  fun `a progress shows a bar following its fraction and colour, with the task's texts above and below`() {
    val lifetime = LifetimeDefinition()
    val model = BeProgress()
    val view = getView(model, lifetime, openTestProject()) as JPanel
    model.progress.set(IndefiniteProgress())
    // An indefinite progress is one indeterminate bar.
    assertTrue((view.components.single() as JProgressBar).isIndeterminate)

    val definite = DefiniteProgress(label("Indexing"), label("Scanning files"))
    model.progress.set(definite)
    // The fraction set after the model still reaches the bar: 0.25 shows as 25.
    definite.fraction.set(0.25)
    model.color.set(ColorModel(0, 128, 0))
    val panel = view.components.single() as JPanel
    // The outer and inner panels each need a layout pass before positions and widths are set.
    view.setSize(300, view.preferredSize.height)
    view.doLayout()
    panel.doLayout()
    val (name, bar, step) = panel.components
    assertEquals(listOf("Indexing", "Scanning files"), textsIn(panel))
    assertEquals(25, (bar as JProgressBar).value)
    assertEquals(Color(0, 128, 0), bar.foreground)
    assertTrue(name.y < bar.y && bar.y < step.y)
    // The bar takes the full 300-pixel width.
    assertEquals(300, bar.width)

    val task = ProgressTaskModel().apply { header.set("Building"); description.set("module a") }
    // A task progress puts the header above and the description below; later changes to the task
    // update the view, 0.5 showing as 50.
    model.progress.set(TaskProgress(task))
    task.progress.set(0.5)
    task.header.set("Building module b")
    // A new progress kind replaces the single child panel, so it is looked up again.
    val taskPanel = view.components.single() as JPanel
    assertEquals(listOf("Building module b", "module a"), textsIn(taskPanel))
    assertEquals(50, taskPanel.components.filterIsInstance<JProgressBar>().single().value)
  }
}
