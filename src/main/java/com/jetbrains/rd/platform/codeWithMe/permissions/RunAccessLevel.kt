package com.jetbrains.rd.platform.codeWithMe.permissions

import com.jetbrains.rd.actions.AccessLevelMarker

/** What a guest may do with run configurations and their output. */
enum class RunAccessLevel : AccessLevelMarker {
  /**
   * Ordered from no access to full access.
   */
  Disabled,
  Readonly,
  FullAccess
}
