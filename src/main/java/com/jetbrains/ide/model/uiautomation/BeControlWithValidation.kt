package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A control whose input is validated; [handledByParent]: its parent shows the result, not the control itself. */
abstract class BeControlWithValidation : BeControl() {
  /**
   * Null until the input has been validated at least once.
   */
  val validationResult: IProperty<ValidationResult?> = Property(null)
  val handledByParent: IProperty<Boolean> = Property(false)
}

/** A validation's outcome: no message when the input is valid. */
class ValidationResult(val message: String? = null)
