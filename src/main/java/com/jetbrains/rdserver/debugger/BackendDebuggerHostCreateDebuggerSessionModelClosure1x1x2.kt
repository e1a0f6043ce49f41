package com.jetbrains.rdserver.debugger

import com.intellij.execution.console.DuplexConsoleView
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.rd.framework.base.RdReactiveBase

/**
 * Switches the duplex console when the primary flag changes on the remote side;
 * local changes are ignored.
 */
internal class BackendDebuggerHostCreateDebuggerSessionModelClosure1x1x2(
  private val model: CodeWithMeDebuggerSessionModel,
  private val duplexConsoleView: DuplexConsoleView<*, *>,
) : (Boolean) -> Unit {
  override fun invoke(primary: Boolean) {
    if (!(model.duplexEnabledPrimary as RdReactiveBase).isLocalChange) {
      duplexConsoleView.enableConsole(primary)
    }
  }
}
