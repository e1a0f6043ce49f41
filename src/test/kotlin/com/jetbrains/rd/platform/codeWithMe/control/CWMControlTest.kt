package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.idea.openProject
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.impl.ProjectFrameHelper
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.control.icons.coolIcon.CWMCoolUserWidget
import com.jetbrains.rd.platform.codeWithMe.control.icons.coolIcon.CWMCoolUserWidgetStroke
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.answerJoinDialog
import com.jetbrains.rdserver.connection.joinAsGuest
import com.jetbrains.rdserver.internal.RdServerOnProjectOpen
import com.jetbrains.rdserver.internal.TestIde
import com.jetbrains.rdserver.users.BackendUserManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.JComponent
import javax.swing.SwingUtilities

class CWMControlTest {
  private val ide = TestIde()

  private fun open(): Project = openProject(ide.start(), Files.createDirectories(ide.home.resolve("demo")))

  /** The circles in the project frame's participants widget, once the Swing thread has caught up. */
  private fun circles(project: Project): JComponent {
    // Queues an empty task behind earlier UI updates. Once it returns, the widget reflects them.
    SwingUtilities.invokeAndWait {}
    // The participants widget sits in the frame's north panel, and its first child holds one
    // circle per guest.
    val widget = ProjectFrameHelper.getFrameHelper(project)!!.northPanel.components.single { it is CWMControlPanel }
    return (widget as JComponent).getComponent(0) as JComponent
  }

  @Test
  fun `a joined guest gets a circle that shows whom the host follows, and loses it on leaving`() {
    // Binds port 0 only to learn a free port number. The socket is closed again before the IDE
    // listens on that port.
    val port = ServerSocket(0).use { it.localPort }
    // Set before the project opens, so the host listens on that port on localhost as soon as it
    // opens.
    System.setProperty(RdServerOnProjectOpen.listenOnProjectOpenPortProperty, port.toString())
    System.setProperty(RdServerOnProjectOpen.listenOnInterfaceProperty, "localhost")
    System.setProperty("ide.experimental.ui", "true")
    val project = open()
    val users = UserManager.getInstance(project)
    assertEquals(0, circles(project).componentCount)

    val alice = LifetimeDefinition()
    joinAsGuest(port, "Alice", alice)
    answerJoinDialog(ok = true)
    // A single component means exactly one circle for the one joined guest.
    val circle = circles(project).components.single() as CWMCoolUserWidget
    assertTrue(circles(project).isVisible)
    users.startFollowing(users.users.single())
    // Called only to wait for the Swing thread after the follow change.
    circles(project)
    assertEquals(CWMCoolUserWidgetStroke.Follow, circle.getStroke())
    // The tooltip text appears on hover, so a mouse-entered event is sent straight to the circle's
    // listeners.
    circle.mouseListeners.forEach { it.mouseEntered(MouseEvent(circle, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)) }
    assertEquals("<html>Alice<br><font color=\"#818594\">You follow this user</font></html>", circle.toolTipText)
    // Passing true here changes the circle's stroke from Follow to FullSync.
    users.requestFollowing(users.users.single(), true)
    circles(project)
    assertEquals(CWMCoolUserWidgetStroke.FullSync, circle.getStroke())

    alice.terminate()
    // Leaving is handled asynchronously, so this waits up to 100 × 50 ms = 5 s for the circle to
    // go.
    repeat(100) { if (circles(project).componentCount > 0) Thread.sleep(50) }
    assertEquals(0, circles(project).componentCount)
    project.application.exit()
  }

  @Test
  fun `outside a session the classic circles show only with the property`() {
    // With the port property cleared, the project opens without a listening session.
    System.clearProperty(RdServerOnProjectOpen.listenOnProjectOpenPortProperty)
    System.setProperty("ide.experimental.ui", "false")
    val project = open()
    val users = UserManager.getInstance(project) as BackendUserManager
    val session = LifetimeDefinition()
    users.guestJoined(session, RdUserModel("Guest-1", "Bob Smith", "Guest-1"))
    assertEquals(1, circles(project).componentCount)
    // With the classic UI, circles exist for joined guests but stay hidden until
    // codeWithMe.showUserCircles is set.
    assertFalse(circles(project).isVisible)

    // The property is in force by the next join, which shows the circles.
    System.setProperty("codeWithMe.showUserCircles", "true")
    users.guestJoined(session, RdUserModel("Guest-2", "Carol", "Guest-2"))
    assertEquals(2, circles(project).componentCount)
    assertTrue(circles(project).isVisible)
    // Ending the shared lifetime removes both guests' circles with no waiting.
    session.terminate()
    assertEquals(0, circles(project).componentCount)
    project.application.exit()
  }
}
