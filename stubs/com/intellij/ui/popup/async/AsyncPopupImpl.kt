// Stand-in for the IDE's async popups: a step whose real step is computed later; its popup shows "Loading..." till then.
package com.intellij.ui.popup.async

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.ui.popup.WizardPopup
import javax.swing.JComponent
import javax.swing.JLabel

interface AsyncPopupStep<T> : PopupStep<T>

class AsyncPopupImpl(project: Project?, parent: WizardPopup?, step: AsyncPopupStep<Any>, parentValue: Any?)
  : WizardPopup(project, parent, step) {
  override val content: JComponent = JLabel("Loading...")
}
