// Stand-in for the IDE's BaseListPopupStep: a list step over given values; a final choice runs what doFinalStep keeps.
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.PopupStep

open class BaseListPopupStep<T>(override val title: String?, override val values: List<T>) : ListPopupStep<T> {
  override var finalRunnable: Runnable? = null
    protected set

  override val isAutoSelectionEnabled: Boolean get() = false

  override fun getTextFor(value: T): String = value.toString()

  override fun hasSubstep(selectedValue: T): Boolean = false

  override fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>? = PopupStep.FINAL_CHOICE

  /** Keeps [runnable] to run after the popup closes, and ends the popup. */
  fun doFinalStep(runnable: Runnable): PopupStep<*>? {
    finalRunnable = runnable
    return PopupStep.FINAL_CHOICE
  }
}
