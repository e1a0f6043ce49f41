// Stand-in for the IDE's message boxes: a Swing option pane; tests answer through setTestDialog as with the IDE's
// test dialogs.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.Icon
import javax.swing.JOptionPane
import javax.swing.UIManager

object Messages {
  const val OK: Int = 0
  const val CANCEL: Int = 2

  @Volatile private var testDialog: ((message: String) -> Int)? = null

  /** Answers the next message boxes without showing them, as the IDE's TestDialog does in tests. */
  fun setTestDialog(answer: ((message: String) -> Int)?) { testDialog = answer }

  fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")

  fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
    testDialog?.let { return it(message) }
    check(!GraphicsEnvironment.isHeadless()) { "A message box needs a display: $title" }
    val choice = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                              icon, arrayOf(okText, cancelText), okText)
    return if (choice == 0) OK else CANCEL
  }
}
