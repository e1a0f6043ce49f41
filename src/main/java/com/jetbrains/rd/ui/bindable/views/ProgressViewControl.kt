package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JProgressBar
import javax.swing.UIManager
import kotlin.math.roundToInt
import net.miginfocom.swing.MigLayout

/** A progress as a bar, with its texts around it; the view is made again each time the kind of progress changes. */
class ProgressViewControl(val project: Project) : ViewBinder<BeProgress> {
  override fun bind(viewModel: BeProgress, lifetime: Lifetime): JComponent {
    // MigLayout with no insets that fills the width; with hidemode 3, hidden components take no
    // space.
    val resultPanel = JPanel(MigLayout("ins 0, fillx, hidemode 3"))
    // The panel is returned empty; the handler on progress fills it.
    viewModel.progress.advise(lifetime, ProgressViewControlBindLambda(resultPanel, viewModel, lifetime, this))
    return resultPanel
  }
}

private fun JProgressBar.paint(color: ColorModel?) {
  // A null colour falls back to the look and feel's progress bar foreground.
  foreground = color?.toColor() ?: UIManager.getColor("ProgressBar.foreground")
}

private fun JProgressBar.show(fraction: Double) {
  // The fraction is clamped to 0..1 and then scaled. With maximum 100, 0.426 gives 43, 1.7 gives
  // 100 and -0.2 gives 0.
  value = (fraction.coerceIn(0.0, 1.0) * maximum).roundToInt()
}

/**
 * A null text is shown as an empty string.
 */
private fun BeRichText.show(text: String?) = this.text.set(RichTextModel(listOf(RichStringModel(text ?: ""))))

/**
 * Paints the bar with the colour given; null gives the default colour.
 */
internal class ColorListener(private val bar: JProgressBar) : (ColorModel?) -> Unit {
  override fun invoke(color: ColorModel?) = bar.paint(color)
}

internal class TaskColorListener(private val bar: JProgressBar) : (ColorModel?) -> Unit {
  override fun invoke(color: ColorModel?) = bar.paint(color)
}

/**
 * Moves the bar to the fraction given; see show above for the clamping.
 */
internal class FractionListener(private val bar: JProgressBar) : (Double) -> Unit {
  override fun invoke(fraction: Double) = bar.show(fraction)
}

internal class TaskProgressListener(private val bar: JProgressBar) : (Double) -> Unit {
  override fun invoke(fraction: Double) = bar.show(fraction)
}

/**
 * Shows the header in the label; null shows as empty.
 */
internal class HeaderListener(private val label: BeRichText) : (String?) -> Unit {
  override fun invoke(header: String?) = label.show(header)
}

internal class DescriptionListener(private val label: BeRichText) : (String?) -> Unit {
  override fun invoke(description: String?) = label.show(description)
}
