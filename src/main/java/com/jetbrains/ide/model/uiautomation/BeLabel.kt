package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A text with an icon before it (e.g. a tab's name). */
class BeLabel : BeAbstractText() {
  /**
   * Null means the label shows its text alone.
   */
  val icon: IProperty<IconModel?> = Property(null)
}
