package com.jetbrains.thinclient.terminal

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.frontend.CodeWithMeFrontendBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.idea.openProject
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import com.intellij.terminal.JBTerminalWidget
import com.intellij.ui.components.JBPanelWithEmptyText
import com.jetbrains.codeWithMe.model.RdTerminalSession
import com.jetbrains.codeWithMe.model.RdTerminalSessionOrigin
import com.jetbrains.codeWithMe.model.RdTerminalTitle
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.terminalModel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdserver.internal.TestIde
import com.jetbrains.rdserver.users.BackendUserManager
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.SwingUtilities

/** The thin client: the IDE stand-in whose own client is a guest of the host. */
class ThinClientTerminalTest {
  private fun openClientProject(): Project {
    // localId is process-wide and nothing resets it, so every test sets the id it needs before the
    // IDE starts.
    ClientId.localId = ClientId("guest")
    val ide = TestIde()
    return openProject(ide.start(), Files.createDirectories(ide.home.resolve("demo")))
  }

  @Test
  fun `without full terminal access the guest gets a locked New Tab and the no-access tab, with it a new terminal session`() {
    val project = openClientProject()
    val permissions = ThinClientPermissionHost.getInstance()
    // Anything below FullAccess locks New Tab; Readonly is used here.
    permissions.terminalAccess.value = TerminalAccessLevel.Readonly
    val newTab = ActionManager.getInstance().getAction("Terminal.NewTab")!!
    // A fresh presentation each time, so nothing left from an earlier update hides the result.
    val locked = AnActionEvent(project, Presentation(), "TerminalToolwindowToolbar").also { newTab.update(it) }
    assertFalse(locked.presentation.isEnabled)
    // The locked action shows the read-only icon when disabled and a help tooltip explaining why.
    assertSame(AllIcons.Ide.Readonly, locked.presentation.getDisabledIcon())
    assertInstanceOf(HelpTooltip::class.java, locked.presentation.getClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP))

    val manager = TerminalToolWindowManager.getInstance(project)
    // Without full access, a shell widget request yields the no-access tab instead of a shell.
    val tab = JBTerminalWidget.asJediTermWidget(manager.createShellWidget(null, null, true, true)) as NoAccessTab
    val emptyText = (tab.getComponent() as JBPanelWithEmptyText).emptyText
    val request = CodeWithMeFrontendBundle.message("presentation.permissions.full.access.tooltip")
    // The empty text has two lines: the refusal, then how to ask for full access.
    assertEquals(CodeWithMeFrontendBundle.message("terminal.creation.is.not.allowed.label") + "\n" + request, emptyText.text)

    // following the host relabels the no-access tab until following stops, which closes it
    val users = UserManager.getInstance(project) as BackendUserManager
    // The host is joined as a user carrying the default local id, so there is someone to follow.
    val host = RdUserModel("host", "Host", ClientId.defaultLocalId.value).also { users.guestJoined(Lifetime.Eternal, it) }
    users.startFollowing(host)
    assertEquals(CodeWithMeFrontendBundle.message("terminal.session.unavailable"), emptyText.text)
    users.stopFollowing()
    // Stopping following closes the no-access tab, leaving no contents.
    assertTrue(manager.toolWindow.contentManager.contents.isEmpty())

    permissions.terminalAccess.value = TerminalAccessLevel.FullAccess
    val open = AnActionEvent(project, Presentation(), "TerminalToolwindowToolbar").also { newTab.update(it) }
    // With full access there is no lock icon.
    assertNull(open.presentation.getDisabledIcon())
    newTab.actionPerformed(open)
    val sessions = project.getFrontendProjectSession().getProtocolModel().terminalModel.sessions
    // New Tab adds a session of Client origin to the shared model.
    val session = sessions.getValue("guest0")
    assertEquals(RdTerminalSessionOrigin.Client, session.origin)
    assertSame(session, (JBTerminalWidget.asJediTermWidget(manager.terminalWidgets.single()) as ThinClientTerminalWidget).session)
    manager.getContainer(manager.terminalWidgets.single())!!.closeAndHide()
    // Lets the closing work queued on the EDT finish before the model is checked.
    SwingUtilities.invokeAndWait {}
    // Closing the tab removes its session from the shared model.
    assertTrue(sessions.isEmpty())
  }

  @Test
  fun `a terminal the host shares appears as a client tab on the host's session`() {
    val project = openClientProject()
    val sessions = project.getFrontendProjectSession().getProtocolModel().terminalModel.sessions
    val shared = RdTerminalSession(RdTerminalSessionOrigin.Backend, listOf("bash")).apply { title.set(RdTerminalTitle(null, null, "Build")) }
    // Adding a Backend session to the model alone opens a tab, named by its title.
    sessions["host-1"] = shared
    val manager = TerminalToolWindowManager.getInstance(project)
    assertEquals("Build", manager.toolWindow.contentManager.selectedContent!!.displayName)
    assertSame(shared, (JBTerminalWidget.asJediTermWidget(manager.terminalWidgets.single()) as ThinClientTerminalWidget).session)
    // A shared session adds no session of the client's own.
    assertEquals(setOf("host-1"), sessions.keys)
  }

  @Test
  fun `on the host, New Tab opens the terminal plug-in's own tab`() {
    // Resets the process-wide id, which an earlier test may have left as the guest.
    ClientId.localId = ClientId.defaultLocalId
    val ide = TestIde()
    val project = openProject(ide.start(), Files.createDirectories(ide.home.resolve("demo")))
    ActionManager.getInstance().getAction("Terminal.NewTab")!!.actionPerformed(AnActionEvent(project, Presentation(), "TerminalToolwindowToolbar"))
    val widget = JBTerminalWidget.asJediTermWidget(TerminalToolWindowManager.getInstance(project).terminalWidgets.single())
    // Compares the exact class, so a subclass would fail.
    assertEquals(ShellTerminalWidget::class.java, widget!!.javaClass)
  }
}
