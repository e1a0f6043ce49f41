package com.jetbrains.rd.platform.codeWithMe.permissions

import com.jetbrains.rd.actions.AccessLevelMarker

/** What a guest may do in the host's terminals; `Request`: ask the host each time. */
enum class TerminalAccessLevel : AccessLevelMarker {
  Disabled,
  Readonly,
  /**
   * Each use of a terminal needs the host's approval first.
   */
  Request,
  FullAccess
}
