package com.jetbrains.rdserver.actions

import com.intellij.idea.openProject
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.rd.actions.AccessRequirements
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.answerJoinDialog
import com.jetbrains.rdserver.connection.joinAsGuest
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.internal.RdServerOnProjectOpen
import com.jetbrains.rdserver.internal.TestIde
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.KeyStroke

class DelegatingActionIdsTest {
  @Test
  fun `a delegated action id and a blacklisted single-letter shortcut are told apart for a joined guest`() {
    val ide = TestIde()
    val port = ServerSocket(0).use { it.localPort }
    System.setProperty(RdServerOnProjectOpen.listenOnProjectOpenPortProperty, port.toString())
    System.setProperty(RdServerOnProjectOpen.listenOnInterfaceProperty, "localhost")
    val application = ide.start()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val alice = LifetimeDefinition()
    joinAsGuest(port, "Alice", alice)
    answerJoinDialog(ok = true)
    repeat(100) { if (ClientSessionsManager.getProjectSessions(project, ClientKind.REMOTE).isEmpty()) Thread.sleep(50) }
    val session = ClientSessionsManager.getProjectSessions(project, ClientKind.REMOTE).single() as RemoteProjectSession

    val provider = BackendDelegatingActionIdsProvider.getProviders().single()
    val newTab = "Terminal.NewTab"
    assertNotNull(ActionManager.getInstance().getAction(newTab))
    assertTrue(newTab in provider.getActionIds(session))
    assertFalse(provider.isBlackListed(newTab, session))
    assertEquals(ActionCallStrategyKind.Backend, provider.getCallStrategy(newTab, session))
    val requirements = provider.getAccessRequirements(newTab, session) as AccessRequirements.Listed
    assertEquals(listOf(TerminalAccessLevel.FullAccess), requirements.levels.toList())

    val letter = KeyboardShortcut(KeyStroke.getKeyStroke("T"), null)
    val shiftLetter = KeyboardShortcut(KeyStroke.getKeyStroke("shift T"), null)
    val ctrlShiftT = KeyboardShortcut(KeyStroke.getKeyStroke("ctrl shift T"), null)
    assertTrue(provider.isBlackListed(newTab, letter, session))
    assertTrue(provider.isBlackListed(newTab, shiftLetter, session))
    assertFalse(provider.isBlackListed(newTab, ctrlShiftT, session))
    assertTrue(provider.isBlackListed("CodeWithMe.CollectZippedLogs", ctrlShiftT, session))
    assertFalse(provider.isBlackListed("CodeWithMe.CollectZippedLogs", KeyboardShortcut(KeyStroke.getKeyStroke("ctrl L"), null), session))

    assertTrue(provider.isBlackListed("CWMHostShowPopupAction", session))
    assertTrue(provider.isBlackListed("CodeWithMe.CollectZippedLogs", session))
    alice.terminate()
    application.exit()
  }
}
