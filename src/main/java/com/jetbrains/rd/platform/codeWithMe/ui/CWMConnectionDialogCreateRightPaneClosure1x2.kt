package com.jetbrains.rd.platform.codeWithMe.ui

import javax.swing.JLabel

/** The hint under the fingerprint: how to verify the other side; wraps within the dialog's width. */
internal class CWMConnectionDialogCreateRightPaneClosure1x2(message: String) :
  JLabel("<html><div style='width: 300px'>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</div></html>")
