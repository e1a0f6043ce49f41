package com.jetbrains.rdserver.debugger

import com.intellij.execution.console.DuplexConsoleView
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.JLabel

class DuplexConsoleSwitchTest {
  @Test
  fun `the guest switches the host's duplex console, the host's own change does not switch it back`() {
    // The advised handler is never unsubscribed, since its lifetime is never terminated, so it
    // stays live for the whole test.
    val model = CodeWithMeDebuggerSessionModel()
    val view = DuplexConsoleView(JLabel("output"), JLabel("console"))
    model.duplexEnabledPrimary.advise(LifetimeDefinition(), BackendDebuggerHostCreateDebuggerSessionModelClosure1x1x2(model, view))
    val fromGuest = model.duplexEnabledPrimary as RdProperty<Boolean>
    // onWireReceived plays a value arriving from the guest.
    fromGuest.onWireReceived(false)
    assertFalse(view.isPrimaryConsoleEnabled)
    fromGuest.onWireReceived(true)
    assertTrue(view.isPrimaryConsoleEnabled)
    // A local set is the host's own change: the view keeps the guest's last value, true.
    model.duplexEnabledPrimary.set(false)
    assertTrue(view.isPrimaryConsoleEnabled)
  }
}
