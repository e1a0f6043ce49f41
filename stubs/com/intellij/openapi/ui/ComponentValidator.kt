// Stand-in for the IDE's ComponentValidator: checks a component with its validator when asked and outlines it red while the check fails.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.function.Supplier
import javax.swing.JComponent

class ComponentValidator(parentDisposable: Disposable) {
  private var validator: Supplier<out ValidationInfo?>? = null
  private var component: JComponent? = null
  var validationInfo: ValidationInfo? = null
    private set

  init {
    Disposer.register(parentDisposable) { validator = null }
  }

  fun withValidator(validator: Supplier<out ValidationInfo?>): ComponentValidator = apply { this.validator = validator }

  fun installOn(component: JComponent): ComponentValidator = apply { this.component = component }

  fun revalidate() {
    val check = validator ?: return
    validationInfo = check.get()
    // Outline only; the IDE also shows the message in a popup.
    component?.putClientProperty("JComponent.outline", if (validationInfo == null) null else "error")
  }
}
