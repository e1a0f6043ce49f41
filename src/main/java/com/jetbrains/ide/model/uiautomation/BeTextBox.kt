package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

/** A text field, with icon buttons before and after its text. */
class BeTextBox : BeControl() {
  val text: IProperty<String> = Property("")
  /**
   * An unset list means no buttons on that side of the text.
   */
  val leftActions: IOptProperty<List<BeButton>> = OptProperty()
  val rightActions: IOptProperty<List<BeButton>> = OptProperty()
}
