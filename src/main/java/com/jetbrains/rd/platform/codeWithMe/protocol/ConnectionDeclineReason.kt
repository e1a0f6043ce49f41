package com.jetbrains.rd.platform.codeWithMe.protocol

/** Why a wire is ended by force; sent by its ordinal. */
enum class ConnectionDeclineReason {
  /**
   * Sent by ordinal, so add new reasons at the end and never reorder them.
   */
  DECLINED_BY_HOST,
  SESSION_TERMINATED,
}
