package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rdserver.connection.JoinedGuest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.KeyStroke

class DelegatingActionIdsTest {
  @Test
  fun `a delegated action id and a blacklisted single-letter shortcut are told apart for a joined guest`() {
    val joined = JoinedGuest("")
    val session = joined.session

    // single() fails if no provider or more than one is registered.
    val provider = BackendDelegatingActionIdsProvider.getProviders().single()
    val newTab = "Terminal.NewTab"
    // The action must be registered, so the checks below concern a real action.
    assertNotNull(ActionManager.getInstance().getAction(newTab))
    assertTrue(newTab in provider.getActionIds(session))
    assertFalse(provider.isBlackListed(newTab, session))
    // Delegated ids run on the backend and need full terminal access.
    assertEquals(ActionCallStrategyKind.Backend, provider.getCallStrategy(newTab, session))
    val requirements = provider.getAccessRequirements(newTab, session) as AccessRequirements.Listed
    assertEquals(listOf(TerminalAccessLevel.FullAccess), requirements.levels.toList())

    // A bare or shifted letter is blacklisted as this action's shortcut, a ctrl chord is not.
    val letter = KeyboardShortcut(KeyStroke.getKeyStroke("T"), null)
    val shiftLetter = KeyboardShortcut(KeyStroke.getKeyStroke("shift T"), null)
    val ctrlShiftT = KeyboardShortcut(KeyStroke.getKeyStroke("ctrl shift T"), null)
    assertTrue(provider.isBlackListed(newTab, letter, session))
    assertTrue(provider.isBlackListed(newTab, shiftLetter, session))
    assertFalse(provider.isBlackListed(newTab, ctrlShiftT, session))
    // The same chord can be blacklisted for one action and not another; for this action ctrl shift
    // T is, ctrl L is not.
    assertTrue(provider.isBlackListed("CodeWithMe.CollectZippedLogs", ctrlShiftT, session))
    assertFalse(provider.isBlackListed("CodeWithMe.CollectZippedLogs", KeyboardShortcut(KeyStroke.getKeyStroke("ctrl L"), null), session))

    // These ids are blacklisted for the guest regardless of shortcut.
    assertTrue(provider.isBlackListed("CWMHostShowPopupAction", session))
    assertTrue(provider.isBlackListed("CodeWithMe.CollectZippedLogs", session))
    joined.guestLifetime.terminate()
    joined.application.exit()
  }
}
