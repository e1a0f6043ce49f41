package com.jetbrains.rdserver.permissions

import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel

/** A guest's access to files, terminal, run and tool windows, with the ids of any further permissions. */
data class PermissionModel(
  val customPermissions: List<String>,
  val fileAccess: FileAccessLevel,
  val terminalAccess: TerminalAccessLevel,
  val runAccess: RunAccessLevel,
  val toolWindowAccess: ToolWindowAccessLevel
) {
  companion object {
    /**
     * A factory taking the constructor's arguments in the same order.
     */
    fun create(customPermissions: List<String>, fileAccess: FileAccessLevel, terminalAccess: TerminalAccessLevel,
               runAccess: RunAccessLevel, toolWindowAccess: ToolWindowAccessLevel): PermissionModel =
      PermissionModel(customPermissions, fileAccess, terminalAccess, runAccess, toolWindowAccess)
  }
}
