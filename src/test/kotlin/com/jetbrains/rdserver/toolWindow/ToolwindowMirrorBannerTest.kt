package com.jetbrains.rdserver.toolWindow

import com.intellij.idea.openProject
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.content.Content
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolwindowMirrorModeTracker
import com.jetbrains.rdserver.internal.RdServerOnProjectOpen
import com.jetbrains.rdserver.internal.TestIde
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.ServerSocket
import java.nio.file.Files
import javax.swing.JLabel

class ToolwindowMirrorBannerTest {
  @Test
  fun `a shared tool window shows the mirrored banner until don't show again hides it for good`() {
    val ide = TestIde()
    // The same listening setup as startListening, on a port chosen here.
    System.setProperty(RdServerOnProjectOpen.listenOnProjectOpenPortProperty, ServerSocket(0).use { it.localPort }.toString())
    System.setProperty(RdServerOnProjectOpen.listenOnInterfaceProperty, "localhost")
    val application = ide.start()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val manager = ToolWindowManager.getInstance(project)
    // Registers a tool window with one selected content and shows it, so its decorator and header
    // exist.
    fun open(id: String): ToolWindow = manager.registerToolWindow(id).apply {
      Content(id).also { it.component = JLabel(id); contentManager.addContent(it); contentManager.setSelectedContent(it) }
      show()
    }

    val projectView = open("Project").decorator
    val banner = assertInstanceOf(EditorNotificationPanel::class.java, projectView.headerComponent)
    assertEquals("This tool window is mirrored to the guests of your session", banner.text)
    // The decorator also carries the shared-access flag.
    assertTrue(projectView.getClientProperty(InternalDecoratorImpl.SHARED_ACCESS_KEY) as Boolean)
    assertNull(open("Profiler").decorator.headerComponent)  // not mirrored to guests

    // The don't show again link is the only hyperlink inside the banner's child containers.
    banner.components.flatMap { (it as? java.awt.Container)?.components.orEmpty().toList() }
      .filterIsInstance<HyperlinkLabel>().single().doClick()
    // The clicked banner goes, and a tool window opened later gets none either.
    assertNull(projectView.headerComponent)
    assertNull(open("Structure").decorator.headerComponent)
    assertTrue(PropertiesComponent.getInstance().getBoolean(ToolwindowMirrorModeTracker.NOTIFICATION_HIDDEN_PROPERTY))
    // The flag is written to the properties file in the config folder, so it outlasts this run.
    assertTrue(ToolwindowMirrorModeTracker.NOTIFICATION_HIDDEN_PROPERTY in Files.readString(ide.home.resolve("config/options/properties.properties")))
    application.exit()
  }
}
