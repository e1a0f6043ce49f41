package com.jetbrains.rdserver.status

import com.intellij.idea.openProject
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.WindowManager
import com.intellij.util.Consumer
import com.jetbrains.rd.ide.model.CustomWidgetModel
import com.jetbrains.rd.ide.model.MouseEventModel
import com.jetbrains.rd.ide.model.PredefinedWidgetModel
import com.jetbrains.rd.ide.model.ScreenPoint
import com.jetbrains.rd.ide.model.TextWidgetPresentationModel
import com.jetbrains.rd.ide.model.statusBarModel
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.AcceptedFrame
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.answerJoinDialog
import com.jetbrains.rdserver.connection.joinAsGuest
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.internal.TestIde
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.nio.file.Files
import javax.swing.JLabel

class BackendStatusBarHostTest {
  /**
   * A text widget that records each click with its coordinates.
   */
  private class LineWidget : StatusBarWidget, StatusBarWidget.TextPresentation {
    override var text = "1:1"
    val clicks = ArrayList<MouseEvent>()
    override val alignment = 0f
    override val clickConsumer = Consumer<MouseEvent> { clicks += it }
    override fun ID() = "Position"
    override val presentation get() = this
  }

  /**
   * A custom widget that counts clicks on its own component.
   */
  private class BellWidget : CustomStatusBarWidget {
    var clicks = 0
    override val component = JLabel("bell").apply { addMouseListener(object : MouseAdapter() { override fun mouseClicked(e: MouseEvent) { clicks++ } }) }
    override fun ID() = "Bell"
  }

  @Test
  fun `a joined guest's model shows the host's widgets as they change until it leaves, and its clicks reach them`() {
    val ide = TestIde()
    val application = ide.startListening()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val statusBar = WindowManager.getInstance().getStatusBar(project)!!
    val line = LineWidget()
    val bell = BellWidget()
    // Each anchor names the other widget's id, and the guest's model keeps it as given.
    statusBar.addWidget(line, "before Bell", project)
    statusBar.addWidget(bell, "after Position", project)

    val guest = LifetimeDefinition()
    val channel = joinAsGuest(ide.port, "Alice", guest)
    answerJoinDialog(ok = true)
    assertInstanceOf(AcceptedFrame::class.java, runBlocking { channel.receiveSingleFrame() })
    val session = ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).single() as RemoteProjectSession
    val widgets = session.solution.statusBarModel.id2Widgets
    // Widgets reach the guest's model asynchronously, so this waits up to about five seconds for
    // both.
    repeat(100) { if (widgets.size < 2) Thread.sleep(50) }
    val lineModel = widgets["Position"] as PredefinedWidgetModel
    val text = (lineModel.presentation as TextWidgetPresentationModel).text
    assertEquals("1:1", text.value)
    assertEquals("before Bell", lineModel.anchor)

    var updates = 0
    // Advised for the guest's lifetime, so counting stops when the guest leaves.
    lineModel.updated.advise(guest) { updates++ }
    line.text = "12:7"
    // The new text reaches the model on updateWidget, and one update fires exactly one updated
    // signal.
    statusBar.updateWidget("Position")
    assertEquals("12:7", text.value)
    assertEquals(1, updates)

    // A guest click at (3, 4) reaches the widget's click consumer with the same coordinates.
    lineModel.presentation.click.fire(MouseEventModel(MouseEvent.MOUSE_CLICKED, 0, 3, 4, 1, MouseEvent.BUTTON1))
    assertEquals(listOf(3 to 4), line.clicks.map { it.x to it.y })
    (widgets["Bell"] as CustomWidgetModel).click.fire(ScreenPoint(500, 700))
    assertEquals(1, bell.clicks)

    guest.terminate()  // the guest leaves: its model hears no more
    repeat(100) { if (ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).isNotEmpty()) Thread.sleep(50) }
    line.text = "1:2"
    statusBar.updateWidget("Position")
    // The model keeps 12:7 after the guest has left.
    assertEquals("12:7", text.value)
    application.exit()
  }
}
