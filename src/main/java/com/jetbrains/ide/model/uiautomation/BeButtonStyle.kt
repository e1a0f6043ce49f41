package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** How a button is drawn: a plain button, or only its icon. */
enum class BeButtonStyle { DEFAULT, ICON }

/** What a button shows beside its text. */
class BeButtonContent {
  /**
   * Null means the button shows no icon beside its text.
   */
  val icon: IProperty<IconModel?> = Property(null)
}
