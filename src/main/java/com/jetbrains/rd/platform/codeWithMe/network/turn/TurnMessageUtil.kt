package com.jetbrains.rd.platform.codeWithMe.network.turn

/**
 * Formatting helpers for STUN/TURN values in logs and errors.
 */
object TurnMessageUtil {
  // A STUN/TURN message type or channel number as four hex digits, e.g. 0x0113
  fun toHex(value: Char): String = String.format("0x%04x", value.code)
}
