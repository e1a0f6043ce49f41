package com.jetbrains.rd.platform.codeWithMe.lux.util

import com.jetbrains.rd.ide.model.LxKeyEventType
import com.jetbrains.rd.ide.model.LxMouseEventType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.JPanel

class EventsTest {
  @Test
  fun `input events go to the LUX protocol and come back as AWT events`() {
    val source = JPanel()
    val key = KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'A')
    // A round trip keeps the event id, key code, char and extended modifiers.
    val back = key.toLx(LxKeyEventType.Pressed).fromLx(source) as KeyEvent
    assertEquals(listOf(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'A', InputEvent.SHIFT_DOWN_MASK),
                 listOf(back.id, back.keyCode, back.keyChar, back.modifiersEx))

    // The LUX event carries the screen coordinates 103, 204, not the component-relative 3, 4.
    val drag = MouseEvent(source, MouseEvent.MOUSE_DRAGGED, 0L, InputEvent.BUTTON1_DOWN_MASK, 3, 4, 103, 204, 1, false, MouseEvent.BUTTON1).toLx()
    assertEquals(listOf(LxMouseEventType.Dragged, 103, 204, MouseEvent.BUTTON1), listOf(drag.type, drag.xAbs, drag.yAbs, drag.button))
  }
}
