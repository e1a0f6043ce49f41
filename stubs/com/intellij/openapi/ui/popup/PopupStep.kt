// Stand-in for the IDE's popup steps: what a wizard popup (a menu and its submenus) shows and does when a value is chosen.
package com.intellij.openapi.ui.popup

interface PopupStep<T> {
  val title: String?

  /** What choosing the value leads to: a next step (a submenu), or [FINAL_CHOICE] when the popup closes. */
  fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?

  fun hasSubstep(selectedValue: T): Boolean

  /** Whether a submenu opens as soon as its value is selected. */
  val isAutoSelectionEnabled: Boolean

  /** What runs once the popup has closed after a final choice. */
  val finalRunnable: Runnable?

  companion object {
    @JvmField val FINAL_CHOICE: PopupStep<*>? = null
  }
}

/** A step shown as a list of values. */
interface ListPopupStep<T> : PopupStep<T> {
  val values: List<T>

  fun getTextFor(value: T): String
}

/** A step shown as a tree. */
interface TreePopupStep<T> : PopupStep<T>

/** A popup showing a list step. */
interface ListPopup : JBPopup {
  val content: javax.swing.JComponent

  val listStep: ListPopupStep<*>
}
