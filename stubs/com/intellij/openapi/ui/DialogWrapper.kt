// Stand-in for the IDE's DialogWrapper: a Swing dialog showing createCenterPanel() over its OK and Cancel buttons.
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.Window
import java.awt.event.ActionEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.WindowConstants

/**
 * The project is ignored here; the IDE parents the dialog to that project's window.
 */
abstract class DialogWrapper(project: Project?) {
  private var modalDialog = true
  private var closed = false
  private var dialog: JDialog? = null

  private val okAction: Action = object : AbstractAction("OK") {
    override fun actionPerformed(e: ActionEvent?) = doOKAction()
  }
  private val cancelAction: Action = object : AbstractAction("Cancel") {
    override fun actionPerformed(e: ActionEvent?) = doCancelAction()
  }
  private val okButton = JButton(okAction)

  /** The dialog's content: the center panel above the buttons; built by [init], shown by [show]. */
  val contentPane: JPanel = JPanel(BorderLayout())

  /** Disposed when the dialog closes, whatever the exit. */
  val disposable: Disposable = object : Disposable {
    override fun dispose() {}
  }

  var title: String = ""
    set(value) {
      field = value
      dialog?.title = value
    }

  var isResizable: Boolean = true
    set(value) {
      field = value
      dialog?.isResizable = value
    }

  var exitCode: Int = CANCEL_EXIT_CODE
    private set

  val isOK: Boolean get() = exitCode == OK_EXIT_CODE

  init {
    open += this
  }

  protected abstract fun createCenterPanel(): JComponent?

  protected fun init() {
    contentPane.removeAll()
    createCenterPanel()?.let { contentPane.add(it, BorderLayout.CENTER) }
    val buttons = JPanel(FlowLayout(FlowLayout.RIGHT))
    buttons.add(JButton(cancelAction))
    buttons.add(okButton)
    contentPane.add(buttons, BorderLayout.SOUTH)
    contentPane.border = BorderFactory.createEmptyBorder(8, 8, 4, 8)
  }

  fun setModal(modal: Boolean) {
    modalDialog = modal
  }

  fun isModal(): Boolean = modalDialog

  /** Shows the dialog; a modal one returns once closed. Needs a display. */
  open fun show() {
    check(!closed) { "The dialog is closed" }
    val window = JDialog(null as Window?, title, if (modalDialog) java.awt.Dialog.ModalityType.APPLICATION_MODAL else java.awt.Dialog.ModalityType.MODELESS)
    window.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
    window.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = doCancelAction()
    })
    // Escape does not cancel here, unlike the IDE's dialogs.
    window.contentPane = contentPane
    window.rootPane.defaultButton = okButton
    window.isResizable = isResizable
    window.pack()
    window.setLocationRelativeTo(null)
    dialog = window
    window.isVisible = true
  }

  val window: Window? get() = dialog

  fun setOKActionEnabled(enabled: Boolean) {
    okAction.isEnabled = enabled
  }

  fun isOKActionEnabled(): Boolean = okAction.isEnabled

  protected fun setOKButtonText(text: String) = okAction.putValue(Action.NAME, text)

  protected fun setCancelButtonText(text: String) = cancelAction.putValue(Action.NAME, text)

  /** The OK button's action: closes the dialog as OK while the action is enabled. */
  open fun doOKAction() {
    if (okAction.isEnabled) close(OK_EXIT_CODE)
  }

  open fun doCancelAction() = close(CANCEL_EXIT_CODE)

  fun close(exitCode: Int) {
    if (closed) return
    closed = true
    this.exitCode = exitCode
    open -= this
    dialog?.dispose()
    dialog = null
    Disposer.dispose(disposable)
  }

  companion object {
    const val OK_EXIT_CODE = 0
    const val CANCEL_EXIT_CODE = 1

    private val open = CopyOnWriteArrayList<DialogWrapper>()

    /** The dialogs created and not yet closed, the oldest first. */
    val openDialogs: List<DialogWrapper> get() = open.toList()
  }
}
