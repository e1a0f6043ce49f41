package com.jetbrains.rd.platform.codeWithMe.protocol

/** The status carried by a system frame, by its code on the wire. */
enum class WireConnectStatus(val code: Int) {
  /**
   * These codes are the values on the wire; changing one breaks the other side.
   */
  ACCEPTED(0),
  DECLINED(1),
  JOIN_PIN(2),
  PASSWORD_REQUIRED(3),
  SESSION_TOKEN(4),
  WIRE_EXIST(5),
  TRANSPORT_ACCEPTANCE(6),
  TRANSPORT_INDEX(7),
  CURRENT_CONFIRMED_FRAME_ACK(8),
  FORCE_TERMINATE_WIRE(9);

  companion object {
    /**
     * An unknown code throws rather than mapping to a default.
     */
    fun findByCode(code: Int): WireConnectStatus =
      entries.firstOrNull { it.code == code } ?: throw IllegalArgumentException("Unknown wire connect status code: $code")
  }
}
