package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A progress shown to the user, in a colour of the other side's choice (none: the theme's). */
class BeProgress : BeControl() {
  /**
   * Null shows no progress; the subclass set here chooses the view.
   */
  val progress: IProperty<AbstractProgress?> = Property(null)
  val color: IProperty<ColorModel?> = Property(null)
}

/** What a progress shows. */
abstract class AbstractProgress

/** Work of unknown length. */
class IndefiniteProgress : AbstractProgress()

/** Work the user may cancel; it has no view of its own. */
class CancelableProgress : AbstractProgress()

/** Work done by a fraction (0 to 1), with the task's name above and the current step below, where given. */
class DefiniteProgress(val taskName: BeControl?, val stepName: BeControl?) : AbstractProgress() {
  /**
   * Starts at 0.0; 0.5 means half the work is done.
   */
  val fraction: IProperty<Double> = Property(0.0)
}

/** A background task's progress: its header, the fraction done (0 to 1) and a description. */
class TaskProgress(val taskModel: ProgressTaskModel) : AbstractProgress()

/**
 * The model shared by a TaskProgress; each field changes on its own.
 */
class ProgressTaskModel {
  val header: IProperty<String?> = Property(null)
  /**
   * Starts at 0.0 and runs to 1.0, like DefiniteProgress's fraction.
   */
  val progress: IProperty<Double> = Property(0.0)
  val description: IProperty<String?> = Property(null)
}
