package com.jetbrains.rd.platform.codeWithMe.permissions

import com.jetbrains.rd.actions.AccessLevelMarker

/** What a guest may do with the project's files. */
enum class FileAccessLevel : AccessLevelMarker {
  /**
   * The guest may see files but not change them.
   */
  Readonly,
  FullAccess
}
