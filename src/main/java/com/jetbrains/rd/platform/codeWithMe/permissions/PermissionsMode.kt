package com.jetbrains.rd.platform.codeWithMe.permissions

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import javax.swing.Icon

/** The named sets of a guest's access the host chooses from; `Custom` is any other set (no levels of its own). */
enum class PermissionsMode(
  private val titleKey: String,
  val icon: Icon,
  val fileAccess: FileAccessLevel?,
  val terminalAccess: TerminalAccessLevel?,
  val runAccess: RunAccessLevel?
) {
  /**
   * Only FullAccess gives full terminal and run access; EditFiles opens only the files.
   */
  ReadOnly("permissions.mode.read.only", AllIcons.Ide.Readonly, FileAccessLevel.Readonly, TerminalAccessLevel.Readonly, RunAccessLevel.Readonly),
  EditFiles("permissions.mode.edit.files", AllIcons.Actions.Edit, FileAccessLevel.FullAccess, TerminalAccessLevel.Readonly, RunAccessLevel.Readonly),
  FullAccess("permissions.mode.full.access", AllIcons.Ide.Readwrite, FileAccessLevel.FullAccess, TerminalAccessLevel.FullAccess, RunAccessLevel.FullAccess),
  /**
   * Custom fixes no level of its own, so each of its levels is null.
   */
  Custom("permissions.mode.custom", AllIcons.General.Settings, null, null, null);

  /**
   * Looked up in the bundle on each access, not cached.
   */
  val title: String get() = CodeWithMePlatformBundle.message(titleKey)
}
