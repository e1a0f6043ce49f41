@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rd.platform.codeWithMe.lux.util

import com.intellij.openapi.util.SystemInfo
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.LxInputEvent
import com.jetbrains.rd.ide.model.LxKeyEvent
import com.jetbrains.rd.ide.model.LxKeyEventType
import com.jetbrains.rd.ide.model.LxMouseEvent
import com.jetbrains.rd.ide.model.LxMouseEventBase
import com.jetbrains.rd.ide.model.LxMouseEventType
import com.jetbrains.rd.ide.model.LxMouseWheelEvent
import com.jetbrains.rd.ide.model.LxWindowEvent
import com.jetbrains.rd.ide.model.LxWindowEventType
import com.jetbrains.rd.ide.model.LxWindowRef
import java.awt.AWTEvent
import java.awt.Component
import java.awt.Point
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseWheelEvent
import java.awt.event.WindowEvent
import javax.swing.SwingUtilities
import sun.awt.AWTAccessor

fun MouseWheelEvent.toLx(): LxMouseWheelEvent =
  LxMouseWheelEvent(
    scrollType = scrollType,
    scrollAmount = scrollAmount,
    wheelRotation = wheelRotation,
    preciseWheelRotation = preciseWheelRotation,
    type = LxMouseEventType.Wheel,
    xAbs = xOnScreen,
    yAbs = yOnScreen,
    clickCount = clickCount,
    causedByTouchScreen = AWTAccessor.getMouseEventAccessor().isCausedByTouchEvent(this),
    button = button,
    popupTrigger = isPopupTrigger,
    modifiers = modifiersEx
  )

fun MouseEvent.toLx(type: LxMouseEventType): LxMouseEvent =
  LxMouseEvent(
    type = type,
    xAbs = xOnScreen,
    yAbs = yOnScreen,
    clickCount = clickCount,
    causedByTouchScreen = AWTAccessor.getMouseEventAccessor().isCausedByTouchEvent(this),
    button = button,
    popupTrigger = isPopupTrigger,
    modifiers = UIUtil.getAllModifiers(this)
  )

fun MouseEvent.toLx(): LxMouseEvent =
  toLx(
    type =
      when (id) {
        MouseEvent.MOUSE_CLICKED -> LxMouseEventType.Clicked
        MouseEvent.MOUSE_PRESSED -> LxMouseEventType.Pressed
        MouseEvent.MOUSE_RELEASED -> LxMouseEventType.Released
        MouseEvent.MOUSE_MOVED -> LxMouseEventType.Moved
        MouseEvent.MOUSE_ENTERED -> LxMouseEventType.Entered
        MouseEvent.MOUSE_EXITED -> LxMouseEventType.Exited
        MouseEvent.MOUSE_DRAGGED -> LxMouseEventType.Dragged
        else -> error("Unknown mouse event id: $id")
      }
  )

fun KeyEvent.toLx(type: LxKeyEventType): LxKeyEvent = let {
  LxKeyEvent(
    type = type,
    keyCode = keyCode,
    keyChar = keyChar,
    keyLocation = keyLocation,
    modifiers =
      if (!SystemInfo.isMac || type != LxKeyEventType.Typed)
        modifiersEx
      else
        modifiersEx and InputEvent.ALT_DOWN_MASK.inv() and InputEvent.ALT_MASK.inv(),
  )
}

fun WindowEvent.toLx(windowToRef: (Window) -> LxWindowRef): LxWindowEvent =
  LxWindowEvent(
    type =
      when (id) {
        WindowEvent.WINDOW_CLOSING -> LxWindowEventType.Closing
        WindowEvent.WINDOW_ACTIVATED -> LxWindowEventType.Activated
        WindowEvent.WINDOW_DEACTIVATED -> LxWindowEventType.Deactivated
        WindowEvent.WINDOW_GAINED_FOCUS -> LxWindowEventType.GainedFocus
        WindowEvent.WINDOW_LOST_FOCUS -> LxWindowEventType.LostFocus
        else -> error("Unknown window event id: $id")
      },
    oppositeWindow = oppositeWindow?.let(windowToRef)
  )

fun LxWindowEvent.fromLx(
  source: Window,
  refToWindow: (LxWindowRef?) -> Window?
): WindowEvent =
  WindowEvent(source, type.toInt(), refToWindow(oppositeWindow))

fun LxWindowEventType.toInt(): Int =
  when (this) {
    LxWindowEventType.Closing -> WindowEvent.WINDOW_CLOSING
    LxWindowEventType.Activated -> WindowEvent.WINDOW_ACTIVATED
    LxWindowEventType.Deactivated -> WindowEvent.WINDOW_DEACTIVATED
    LxWindowEventType.GainedFocus -> WindowEvent.WINDOW_GAINED_FOCUS
    LxWindowEventType.LostFocus -> WindowEvent.WINDOW_LOST_FOCUS
  }

fun LxInputEvent.fromLx(source: Component): AWTEvent =
  let {
    val timestamp = System.currentTimeMillis()
    when (this) {
      is LxKeyEvent ->
        KeyEvent(
          source,
          type.toInt(),
          timestamp,
          modifiers,
          keyCode,
          keyChar,
          keyLocation,
        )
      is LxMouseEventBase ->
        toMouseEvent(source)
      else -> error("Unknown LxInputEvent: $this")
    }
  }

fun LxMouseEventBase.toMouseEvent(source: Component): MouseEvent =
  let {
    check(source.isShowing) {
      "An attempt to create a mouse event for the invisible source of $source: $this"
    }
    val timestamp = System.currentTimeMillis()
    val point = Point(xAbs - source.locationOnScreen.x, yAbs - source.locationOnScreen.y)
    var mouseEvent =
      MouseEvent(
        source,
        type.toInt(),
        timestamp,
        modifiers,
        point.x,
        point.y,
        clickCount,
        popupTrigger,
        button,
      )
    // On Windows a right-button release that is a popup trigger gets the button mask as its modifiers;
    // elsewhere a right-button press is marked as a popup trigger.
    if (SystemInfo.isWindows) {
      if (SwingUtilities.isRightMouseButton(mouseEvent) &&
        mouseEvent.id == MouseEvent.MOUSE_RELEASED &&
        mouseEvent.isPopupTrigger
      ) {
        val correctModifiers = MouseEvent.getMaskForButton(mouseEvent.button)
        val modifiersWithoutCorrect = modifiers and (correctModifiers or InputEvent.META_DOWN_MASK).inv()
        if (modifiersWithoutCorrect == InputEvent.BUTTON3_MASK) {
          mouseEvent =
            MouseEvent(
              source,
              type.toInt(),
              timestamp,
              correctModifiers,
              point.x,
              point.y,
              clickCount,
              popupTrigger,
              button,
            )
        }
      }
    } else {
      if (SwingUtilities.isRightMouseButton(mouseEvent) && mouseEvent.id == MouseEvent.MOUSE_PRESSED) {
        mouseEvent =
          MouseEvent(
            source,
            type.toInt(),
            timestamp,
            modifiers,
            point.x,
            point.y,
            clickCount,
            true,
            button,
          )
      }
    }
    when (this) {
      is LxMouseEvent ->
        mouseEvent
      is LxMouseWheelEvent ->
        MouseWheelEvent(
          source,
          type.toInt(),
          timestamp,
          modifiers,
          point.x,
          point.y,
          mouseEvent.xOnScreen,
          mouseEvent.yOnScreen,
          clickCount,
          popupTrigger,
          scrollType,
          scrollAmount,
          wheelRotation,
          preciseWheelRotation,
        )
      else -> error("Unknown LxMouseEvent: $this")
    }
  }

fun LxMouseEventType.toInt(): Int =
  when (this) {
    LxMouseEventType.Clicked -> MouseEvent.MOUSE_CLICKED
    LxMouseEventType.Pressed -> MouseEvent.MOUSE_PRESSED
    LxMouseEventType.Released -> MouseEvent.MOUSE_RELEASED
    LxMouseEventType.Moved -> MouseEvent.MOUSE_MOVED
    LxMouseEventType.Entered -> MouseEvent.MOUSE_ENTERED
    LxMouseEventType.Exited -> MouseEvent.MOUSE_EXITED
    LxMouseEventType.Dragged -> MouseEvent.MOUSE_DRAGGED
    LxMouseEventType.Wheel -> MouseEvent.MOUSE_WHEEL
  }

fun LxKeyEventType.toInt(): Int =
  when (this) {
    LxKeyEventType.Typed -> KeyEvent.KEY_TYPED
    LxKeyEventType.Pressed -> KeyEvent.KEY_PRESSED
    LxKeyEventType.Released -> KeyEvent.KEY_RELEASED
  }
