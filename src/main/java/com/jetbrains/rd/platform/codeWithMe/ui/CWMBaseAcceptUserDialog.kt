package com.jetbrains.rd.platform.codeWithMe.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

/** Asks the host to accept ([isOK]) or decline a guest who wants to join; [onClose] runs when it closes, whatever the exit. */
abstract class CWMBaseAcceptUserDialog(
  protected val project: Project,
  private val userName: String,
  protected val clientId: ClientId,
  unattended: Boolean
) : CWMConnectionDialog(unattended) {
  /**
   * This guards against building the content twice when show is called more than once.
   */
  private var built = false

  init {
    title = CodeWithMePlatformBundle.message("cwm.accept.dialog.title")
    setOKButtonText(CodeWithMePlatformBundle.message("cwm.accept.dialog.accept"))
    setCancelButtonText(CodeWithMePlatformBundle.message("cwm.accept.dialog.decline"))
    // The dialog's disposable is disposed whatever the exit, so onClose runs after accept, decline
    // or close alike.
    Disposer.register(disposable) { onClose() }
  }

  protected open fun onClose() {}

  /** Adds what the host should know besides the guest's name. */
  protected open fun JPanel.addExtraContent() {}

  override fun getVerifyMessage(): String = CodeWithMePlatformBundle.message("cwm.accept.dialog.verify")

  override fun createMiddlePane(): JComponent = JPanel(MigLayout("ins 0, wrap 1")).apply {
    // The name is escaped because the message may render as HTML. "&" goes first, so the "&lt;"
    // and "&gt;" added after it are not escaped again.
    val name = userName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    add(JLabel(CodeWithMePlatformBundle.message("cwm.accept.dialog.wants.to.join", name)))
    addExtraContent()
  }

  override fun getIcon(): Icon = AllIcons.General.QuestionDialog

  /** The content is built here, once the subclass is constructed, as it takes part in it. */
  override fun show() {
    // The content is built on the first show only. Later shows reuse it.
    if (!built) {
      built = true
      init()
    }
    super.show()
  }
}
