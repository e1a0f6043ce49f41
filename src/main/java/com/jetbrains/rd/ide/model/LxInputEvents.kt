package com.jetbrains.rd.ide.model

// The input and window events of a LUX window as the guest and the host send them to each other.

/** A window of the host as the LUX protocol names it. */
abstract class LxWindowRef

/**
 * The base of key and mouse events; window events do not extend it.
 */
abstract class LxInputEvent

enum class LxKeyEventType { Typed, Pressed, Released }

/**
 * The typed, pressed and released events of one key share this class and differ by type.
 */
class LxKeyEvent(val type: LxKeyEventType, val keyCode: Int, val keyChar: Char, val keyLocation: Int, val modifiers: Int) : LxInputEvent()

enum class LxMouseEventType { Clicked, Pressed, Released, Moved, Entered, Exited, Dragged, Wheel }

/** A mouse event at a point of the screen ([xAbs], [yAbs]). */
abstract class LxMouseEventBase(
  val type: LxMouseEventType, val xAbs: Int, val yAbs: Int, val clickCount: Int, val causedByTouchScreen: Boolean,
  val button: Int, val popupTrigger: Boolean, val modifiers: Int,
) : LxInputEvent()

/**
 * A mouse event that carries no wheel data.
 */
class LxMouseEvent(
  type: LxMouseEventType, xAbs: Int, yAbs: Int, clickCount: Int, causedByTouchScreen: Boolean, button: Int,
  popupTrigger: Boolean, modifiers: Int,
) : LxMouseEventBase(type, xAbs, yAbs, clickCount, causedByTouchScreen, button, popupTrigger, modifiers)

/**
 * The wheel fields come first, then the shared mouse fields in the base's order.
 */
class LxMouseWheelEvent(
  val scrollType: Int, val scrollAmount: Int, val wheelRotation: Int, val preciseWheelRotation: Double,
  type: LxMouseEventType, xAbs: Int, yAbs: Int, clickCount: Int, causedByTouchScreen: Boolean, button: Int,
  popupTrigger: Boolean, modifiers: Int,
) : LxMouseEventBase(type, xAbs, yAbs, clickCount, causedByTouchScreen, button, popupTrigger, modifiers)

enum class LxWindowEventType { Closing, Activated, Deactivated, GainedFocus, LostFocus }

/**
 * A window event is not an LxInputEvent; oppositeWindow is null when no other window is given.
 */
class LxWindowEvent(val type: LxWindowEventType, val oppositeWindow: LxWindowRef?)
