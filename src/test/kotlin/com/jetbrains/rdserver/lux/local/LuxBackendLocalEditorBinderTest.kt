package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.jetbrains.rd.ide.model.LxEditorComponent
import com.jetbrains.rd.ide.model.LxRectangle
import com.jetbrains.rdserver.connection.JoinedGuest
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.lux.services.LuxHostService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities

/** A window needs a display (AWT makes none headless): run with DISPLAY set, e.g. under Xvfb. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class LuxBackendLocalEditorBinderTest {
  @Test
  fun `an editor in a LUX window is bound and its bounds follow`() {
    // A JFrame cannot be created while headless, so this must be set before the window is made.
    System.setProperty("java.awt.headless", "false")
    val guest = JoinedGuest("fun main() {}\n")
    val editor = (FileEditorManager.getInstance(guest.project).openFile(guest.file, true).single() as TextEditor).editor as EditorImpl
    val panel = JPanel(null).apply { setBounds(5, 5, 400, 300); add(editor.component) }
    editor.component.setBounds(10, 20, 200, 100)
    val frame = JFrame().apply { contentPane.layout = null; contentPane.add(panel) }

    val peer = LuxHostService.getInstance().luxifyWindow(frame, guest.session.appSession)
    val shown = peer.adapter.localComponents.values.single() as LxEditorComponent
    assertEquals(guest.file.url, BackendEditorHost.getInstance(guest.session).editors.getValue(shown.editorId).documentId?.fileUrl)
    assertTrue(editor.isPaintingSuppressed)
    // Bounds are in frame coordinates: the panel at (5, 5) plus the editor at (10, 20) gives (15,
    // 25), with size 200 × 100.
    assertEquals(LxRectangle(15, 25, 200, 100), shown.bounds.value)

    SwingUtilities.invokeAndWait { panel.setLocation(50, 60); editor.component.setSize(300, 150) }
    // An empty EDT task queued behind the change lets the events it posted run before the check.
    SwingUtilities.invokeAndWait {}
    // The panel moved to (50, 60) plus the editor's (10, 20) gives (60, 80), and the new size 300
    // × 150 follows.
    assertEquals(LxRectangle(60, 80, 300, 150), shown.bounds.value)

    peer.dispose()
    // Disposing the peer drops every bound component.
    assertTrue(peer.adapter.localComponents.isEmpty())
  }
}
