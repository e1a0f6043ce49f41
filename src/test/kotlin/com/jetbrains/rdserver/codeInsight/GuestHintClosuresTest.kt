package com.jetbrains.rdserver.codeInsight

import com.intellij.ui.LightweightHint
import com.jetbrains.rd.ide.model.BeHint
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import javax.swing.JLabel

class GuestHintClosuresTest {
  @Test
  fun `a hint hidden on either side runs the caller's callback and ends the hint's lifetime`() {
    var hidden = 0
    val hintLifetime = LifetimeDefinition()
    // Invoking the closure once runs the callback once and terminates the given lifetime.
    GuestHintManagerShowHint2({ hidden++ }, hintLifetime)(Unit)
    assertEquals(1, hidden)
    assertFalse(hintLifetime.isAlive)

    val hint = LightweightHint(JLabel("hint"))
    val contextLifetime = LifetimeDefinition()
    // The context variant also hides the hint itself.
    GuestHintManagerShowHintWithContext3(hint, { hidden++ }, contextLifetime)(Unit)
    assertEquals(2, hidden)
    assertFalse(hint.isVisible)
    assertFalse(contextLifetime.isAlive)
  }

  @Test
  fun `the host's hint hidden tells the client once`() {
    val hint = LightweightHint(JLabel("hint"))
    val beHint = BeHint()
    var told = 0
    beHint.onHidden.advise(LifetimeDefinition()) { told++ }
    // The listener forwards the host-side hide to onHidden; one hide gives exactly one
    // notification.
    hint.addHintListener(GuestHintManagerShowHintWithContext2(hint, beHint))
    hint.hide()
    assertEquals(1, told)
  }
}
