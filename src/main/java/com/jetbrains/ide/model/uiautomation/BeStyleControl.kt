package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A control shown with a style: translucency, a margin, a background colour. */
class BeStyleControl(val content: BeControl) : BeControl() {
  /**
   * Each modifier is null when unset, and the content then shows without it.
   */
  val opacity: IProperty<BeOpacityModifier?> = Property(null)
  val margin: IProperty<BeMarginModifier?> = Property(null)
  val backgroundColor: IProperty<BeBackgroundColorModifier?> = Property(null)
}
