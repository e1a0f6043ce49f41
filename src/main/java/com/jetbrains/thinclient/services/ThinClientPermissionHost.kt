package com.jetbrains.thinclient.services

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** The guest's access to the host's project as the host grants it (the host's own process has full access). */
@Service
class ThinClientPermissionHost {
  /** Set by the session whenever the host changes the guest's terminal access. */
  val terminalAccess: IProperty<TerminalAccessLevel> = Property(TerminalAccessLevel.FullAccess)

  /** The guest's requests for more access, for the host to answer. */
  val permissionRequests = Signal<PermissionsRequestLevel>()

  /**
   * Relies on the declaration order of TerminalAccessLevel: any level at or after Readonly counts
   * as read access, so reordering its constants changes who may read.
   */
  fun hasReadAccessToTerminal(): Boolean = terminalAccess.value >= TerminalAccessLevel.Readonly

  /**
   * Only the exact FullAccess level passes. It is also the starting value, so access is full until
   * the session sets a lower one.
   */
  fun hasFullAccessToTerminal(): Boolean = terminalAccess.value == TerminalAccessLevel.FullAccess

  companion object {
    fun getInstance(): ThinClientPermissionHost = ApplicationManager.getApplication().getService(ThinClientPermissionHost::class.java)
  }
}
