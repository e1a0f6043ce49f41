package com.jetbrains.rd.platform.codeWithMe.ui

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import javax.swing.JComponent

/** The fingerprint's copy button: puts the dialog's current fingerprint on the clipboard. */
internal class CWMConnectionDialogCreateRightPaneClosure1x1x1(private val dialog: CWMConnectionDialog) : (JComponent) -> Unit {
  override fun invoke(button: JComponent) {
    // The fingerprint is read at click time, so the one copied is the one shown now.
    Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(dialog.currentFingerprint), null)
  }
}
