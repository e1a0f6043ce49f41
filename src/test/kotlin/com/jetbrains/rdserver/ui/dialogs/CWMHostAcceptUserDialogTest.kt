package com.jetbrains.rdserver.ui.dialogs

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.openProject
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.internal.TestIde
import com.jetbrains.rdserver.limits.ConnectionLimits
import com.jetbrains.rdserver.permissions.impl.SharedPermissionManager
import com.jetbrains.rdserver.permissions.ui.PermissionsDialog
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import javax.swing.AbstractButton
import javax.swing.JLabel
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CWMHostAcceptUserDialogTest {
  /**
   * JUnit makes a new instance per test, so each test starts its own IDE and ends it in exit().
   */
  private val app = TestIde().start()
  private val project = openProject(app, Files.createTempDirectory("cwm-project"))
  private val guest = ClientId("guest-1")

  @AfterEach
  fun exit() = app.exit()

  /** Shown as the connection code shows it: the host's answer comes when the dialog's disposable goes. */
  private fun showDialog(): Pair<DialogWrapper, () -> Boolean?> {
    var answer: Boolean? = null
    val dialog = CWMHostAcceptUserDialog(project, "Alice <a@b>", guest)
    // Registered before show(), so the answer is recorded whenever the dialog is disposed and
    // stays null until then.
    Disposer.register(dialog.disposable) { answer = dialog.isOK }
    dialog.show()
    // The first test shows two dialogs, so last() is the one just opened.
    return DialogWrapper.openDialogs.last() to { answer }
  }

  /**
   * The component itself, then all its descendants, depth first.
   */
  private fun all(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components?.flatMap(::all) ?: emptyList())

  /**
   * single() fails when none or several match, so each lookup also checks that it is unique.
   */
  private inline fun <reified T : Component> DialogWrapper.find(test: (T) -> Boolean): T = all(contentPane).filterIsInstance<T>().single(test)

  /**
   * The permission label is told apart from the others by a tooltip naming "Files:".
   */
  private fun DialogWrapper.permissionLabel() = find<JLabel> { !it.text.isNullOrEmpty() && it.toolTipText?.contains("Files:") == true }

  @Test
  fun `the host accepts with Accept and declines with Decline`() {
    val (dialog, answer) = showDialog()
    val (second, secondAnswer) = showDialog()
    // The user's name appears HTML-escaped in the label, so "<" and ">" show as entities.
    assertTrue(dialog.find<JLabel> { it.text?.contains("Alice &lt;a@b&gt;") == true }.text.endsWith("wants to join your session</html>"))
    dialog.find<AbstractButton> { it.text == "Accept" }.doClick()
    assertEquals(true, answer())
    // Accepting closes only the first dialog; the second stays open.
    assertEquals(listOf(second), DialogWrapper.openDialogs)
    // closed, it no longer follows the guest's permissions
    SharedPermissionManager.getInstance(project).setPermissions(guest, FileAccessLevel.FullAccess, TerminalAccessLevel.FullAccess,
                                                                RunAccessLevel.FullAccess, ToolWindowAccessLevel.FullAccess)
    assertEquals("Read-only", dialog.permissionLabel().text)

    // The second dialog is still open, so it has no answer yet.
    assertEquals(null, secondAnswer())
    second.find<AbstractButton> { it.text == "Decline" }.doClick()
    assertEquals(false, secondAnswer())
  }

  @Test
  fun `at the guest limit the host can't accept until a guest leaves`() {
    val limits = ConnectionLimits.getInstance(project)
    // Every slot up to GUEST_LIMIT is taken, so the next join is refused.
    val guests = List(ConnectionLimits.GUEST_LIMIT) { LifetimeDefinition().also { assertTrue(limits.guestJoined(it)) } }
    assertFalse(limits.guestJoined(LifetimeDefinition()))

    val (dialog, answer) = showDialog()
    val warning = dialog.find<JLabel> { it.text == "Your plan's limit of guests at once is reached." }.parent
    val accept = dialog.find<AbstractButton> { it.text == "Accept" }
    assertTrue(warning.isVisible)
    // At the limit, Accept does not close the dialog, so the answer stays null.
    accept.doClick()
    assertEquals(null, answer())

    guests[0].terminate()
    // Lets queued EDT work run, so the dialog has reacted to the freed slot before the warning is
    // checked.
    SwingUtilities.invokeAndWait {}
    assertFalse(warning.isVisible)
    accept.doClick()
    assertEquals(true, answer())
    // Accepting in the dialog did not take the freed slot; a join still succeeds.
    assertTrue(limits.guestJoined(LifetimeDefinition()))
  }

  @Test
  fun `the permissions row names the mode of the guest's access, else Custom`() {
    val manager = SharedPermissionManager.getInstance(project)
    // Full file access, read-only terminal and run, and no tool windows: together these read as
    // "Edit files".
    manager.setPermissions(guest, FileAccessLevel.FullAccess, TerminalAccessLevel.Readonly, RunAccessLevel.Readonly, ToolWindowAccessLevel.Disabled)
    val (dialog, _) = showDialog()
    val label = dialog.permissionLabel()
    assertEquals("Edit files", label.text)
    assertTrue("Tool windows: No access" in label.toolTipText)

    // The label follows later changes; terminal Request fits no mode, so it reads Custom.
    manager.setPermissions(guest, FileAccessLevel.FullAccess, TerminalAccessLevel.Request, RunAccessLevel.FullAccess, ToolWindowAccessLevel.FullAccess)
    assertEquals("Custom", label.text)

    // the host gives every guest full access in the permissions dialog
    val permissions = PermissionsDialog(project, true)
    permissions.find<AbstractButton> { it.text == "Full access" }.doClick()
    permissions.find<AbstractButton> { it.text == "OK" }.doClick()
    // Changes made in the permissions dialog reach the open label too.
    assertEquals("Full access", label.text)
  }
}
