package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

/**
 * A popup the guest shows: its control, title and manners. The guest answers with [result] (the popup then closes);
 * [accept] tells that the choice was taken, [pack] that the content changed size and the popup should fit it again.
 */
class BeAbstractPopup(
  val content: BeControl,
  val title: BeControl?,
  val requestFocus: Boolean,
  val resizable: Boolean,
  val closeOnEnter: Boolean,
) {
  /**
   * Carry no value, so the guest must be listening when they fire.
   */
  val accept: ISignal<Unit> = Signal()
  val pack: ISignal<Unit> = Signal()
  /**
   * Null while open; the guest's OK or CANCEL closes the popup.
   */
  val result: IProperty<DialogResult?> = Property(null)
}

/** The popups the host shows to the guest of this session, open now. */
val Solution.popups: IMutableViewableList<BeAbstractPopup> get() = getOrCreateExtension("popups") { ViewableList() }
