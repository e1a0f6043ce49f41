package com.jetbrains.rdserver.toolWindow

import com.intellij.idea.openProject
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.content.Content
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.AcceptedFrame
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.answerJoinDialog
import com.jetbrains.rdserver.connection.joinAsGuest
import com.jetbrains.rdserver.internal.TestIde
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JLabel

class UnsupportedToolWindowBannerTest {
  @Test
  fun `a tool window that can't be mirrored shows a warning while a joined guest follows the host`() {
    val ide = TestIde()
    val application = ide.startListening()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val users = UserManager.getInstance(project)
    val manager = ToolWindowManager.getInstance(project)
    // Registers the window, adds one selected content holding a label and shows it; the banner
    // under test is the decorator's header component.
    fun open(id: String): ToolWindow = manager.registerToolWindow(id).apply {
      Content(id).also { it.component = JLabel(id); contentManager.addContent(it); contentManager.setSelectedContent(it) }
      show()
    }
    val profiler = open("Profiler").decorator
    assertNull(profiler.headerComponent)  // no guest follows yet

    val channel = joinAsGuest(ide.port, "Alice", LifetimeDefinition())
    answerJoinDialog(ok = true)
    // The accepted frame means the join has finished, so the users list holds exactly the one
    // guest that single() below needs.
    assertInstanceOf(AcceptedFrame::class.java, runBlocking { channel.receiveSingleFrame() })
    users.requestFollowing(users.users.single(), false)
    val warning = assertInstanceOf(EditorNotificationPanel::class.java, profiler.headerComponent)
    assertEquals("This tool window is not shown to guests who follow you", warning.text)
    // A window opened after following began gets the warning as well.
    val database = open("Database").decorator
    assertInstanceOf(EditorNotificationPanel::class.java, database.headerComponent)

    database.headerComponent!!.components.filterIsInstance<JButton>().single().doClick()  // closed by the host: stays closed
    assertNull(database.headerComponent)
    // Hiding and showing the window again does not bring back a banner the host closed.
    manager.getToolWindow("Database")!!.apply { hide(); show() }
    assertNull(database.headerComponent)

    // Once following stops, the warning is gone from every window.
    users.requestStopFollowing(users.users.single())
    assertNull(profiler.headerComponent)
    application.exit()
  }
}
