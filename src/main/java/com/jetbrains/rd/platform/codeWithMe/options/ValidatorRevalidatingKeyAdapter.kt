package com.jetbrains.rd.platform.codeWithMe.options

import com.intellij.openapi.ui.ComponentValidator
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent

class ValidatorRevalidatingKeyAdapter(private val validator: ComponentValidator?) : KeyAdapter() {

  companion object {
    private val ERROR_MESSAGE = "Failed to revalidate the field"
  }

  override fun keyReleased(e: KeyEvent) {
    try {
      validator?.revalidate()
    } catch (x: Throwable) {
      CodeWithMeConfigurable.logger.error(ERROR_MESSAGE, x)
    }
  }
}
