package com.jetbrains.rd.platform.codeWithMe.permissions

import com.jetbrains.rd.actions.AccessLevelMarker

/** What a guest may do in the host's tool windows. */
enum class ToolWindowAccessLevel : AccessLevelMarker {
  /**
   * Ordered from no access to full access.
   */
  Disabled,
  Readonly,
  FullAccess
}
