// Stand-in for the IDE's WizardPopup: a popup showing one step, the child popups of its submenus disposed with it; on
// disposal it runs its final runnable (the chosen item's work).
package com.intellij.ui.popup

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.ui.awt.RelativePoint
import java.awt.GraphicsEnvironment
import javax.swing.JComponent
import javax.swing.Popup
import javax.swing.PopupFactory

abstract class WizardPopup(val project: Project?, private val parent: WizardPopup?, open val step: PopupStep<*>) : JBPopup {
  private val children = ArrayList<WizardPopup>()
  private var finalRunnable: Runnable? = null
  private var window: Popup? = null
  private var disposed = false
  override var isVisible = false

  init {
    parent?.children?.add(this)
  }

  abstract val content: JComponent

  fun setFinalRunnable(runnable: Runnable?) {
    finalRunnable = runnable
  }

  override fun show(point: RelativePoint) {
    if (!GraphicsEnvironment.isHeadless()) {
      val at = point.screenPoint
      window = PopupFactory.getSharedInstance().getPopup(point.component, content, at.x, at.y).also { it.show() }
    }
    isVisible = true
  }

  /** Closes the whole popup, from its root. */
  override fun cancel() = (parent ?: this).dispose()

  private fun dispose() {
    if (disposed) return
    disposed = true
    children.forEach { it.dispose() }
    window?.hide()
    isVisible = false
    finalRunnable?.run()
  }
}
