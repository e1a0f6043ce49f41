package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.ide.model.LxWindowEventType
import com.jetbrains.rd.platform.codeWithMe.lux.util.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.util.toLx
import com.jetbrains.rdserver.connection.JoinedGuest
import com.jetbrains.rdserver.lux.services.LuxHostService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable
import java.awt.event.WindowEvent
import javax.swing.JDialog
import javax.swing.JFrame

/** A window needs a display (AWT makes none headless): run with DISPLAY set, e.g. under Xvfb. */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class LxWindowRefTest {
  @Test
  fun `a guest's window event names the host's LUX window by its id while it is streamed, a closing window stays closing`() {
    // Must be set before any window is made; in headless mode AWT refuses to create a JFrame.
    System.setProperty("java.awt.headless", "false")
    val guest = JoinedGuest("")
    val frame = JFrame()
    val peer = LuxHostService.getInstance().luxifyWindow(JDialog(frame), guest.session.appSession)
    // A focus event whose opposite window is named only by the LUX id of the streamed dialog.
    val event = LxWindowEvent(LxWindowEventType.LostFocus, LxLuxWindowRef(peer.luxId))
    val convert = UnattendedHostEventHelperConvertLxEventClosure

    val awtEvent = event.fromLx(frame, convert)
    // While the dialog is streamed, its id resolves to the peer's window.
    assertSame(peer.window, awtEvent.oppositeWindow)

    peer.dispose()
    // After dispose the same id resolves to no window, not a stale one.
    assertNull(event.fromLx(frame, convert).oppositeWindow)

    // The round trip keeps WINDOW_CLOSING even though neither converter gives a window reference.
    val closing = WindowEvent(frame, WindowEvent.WINDOW_CLOSING).toLx { LxIdeFrameRef() }.fromLx(frame) { null }
    assertEquals(WindowEvent.WINDOW_CLOSING, closing.id)
  }
}
