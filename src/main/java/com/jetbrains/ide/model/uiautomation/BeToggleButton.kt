package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/**
 * Starts unchecked; subscribers of isChecked see each toggle.
 */
class BeToggleButton : BeAbstractButton() {
  val isChecked: IProperty<Boolean> = Property(false)
}
