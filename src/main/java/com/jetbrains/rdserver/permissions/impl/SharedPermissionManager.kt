package com.jetbrains.rdserver.permissions.impl

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.permissions.OsRegistryPermissionRestrictions
import com.jetbrains.rdserver.permissions.SharedPermissionManagerListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The access each guest has to the project: set for one guest, or else the default for guests. */
class SharedPermissionManager {
  private data class Access(val file: FileAccessLevel, val terminal: TerminalAccessLevel, val run: RunAccessLevel, val toolWindow: ToolWindowAccessLevel)

  /**
   * Until the host sets them, guests get read-only access to everything.
   */
  @Volatile private var defaults = Access(FileAccessLevel.Readonly, TerminalAccessLevel.Readonly, RunAccessLevel.Readonly, ToolWindowAccessLevel.Readonly)
  /**
   * A guest listed here ignores [defaults] until the map is cleared by setDefaultPermissions with
   * forAllGuests.
   */
  private val perGuest = ConcurrentHashMap<ClientId, Access>()
  private val listeners = CopyOnWriteArrayList<SharedPermissionManagerListener>()

  fun addListener(lifetime: Lifetime, listener: SharedPermissionManagerListener) {
    /**
     * A listener is not added for a lifetime that has already ended.
     */
    if (!lifetime.isAlive) return
    listeners += listener
    lifetime.onTermination { listeners -= listener }
  }

  /** The guest's access; for a null [clientId] the default for guests. */
  private fun access(clientId: ClientId?): Access = clientId?.let { perGuest[it] } ?: defaults

  // Each level is at most what the administrator allows guests on this machine.
  fun getFileAccess(clientId: ClientId?): FileAccessLevel = minOf(access(clientId).file, OsRegistryPermissionRestrictions.maximumFileAccessLevel())

  /**
   * minOf on enums compares declaration order. Of the guest's level and the machine's cap, the one
   * declared first wins.
   */
  fun getTerminalAccess(clientId: ClientId?): TerminalAccessLevel = minOf(access(clientId).terminal, OsRegistryPermissionRestrictions.maximumTerminalAccessLevel())

  fun getRunAccess(clientId: ClientId?): RunAccessLevel = minOf(access(clientId).run, OsRegistryPermissionRestrictions.maximumRunAccessLevel())

  fun getToolWindowAccess(clientId: ClientId?): ToolWindowAccessLevel = minOf(access(clientId).toolWindow, OsRegistryPermissionRestrictions.maximumToolWindowAccessLevel())

  /** Sets one guest's access, which then no longer follows the default. */
  fun setPermissions(clientId: ClientId, file: FileAccessLevel, terminal: TerminalAccessLevel, run: RunAccessLevel, toolWindow: ToolWindowAccessLevel) {
    // Replaces all of this guest's earlier levels at once.
    perGuest[clientId] = Access(file, terminal, run, toolWindow)
    fireChanged()
  }

  /** Sets the default access for guests; [forAllGuests] also gives it to the guests whose access was set one by one. */
  fun setDefaultPermissions(file: FileAccessLevel, terminal: TerminalAccessLevel, run: RunAccessLevel, toolWindow: ToolWindowAccessLevel, forAllGuests: Boolean) {
    defaults = Access(file, terminal, run, toolWindow)
    // Once cleared, every guest falls back to the new defaults.
    if (forAllGuests) perGuest.clear()
    fireChanged()
  }

  /**
   * Listeners run synchronously, in the order added. The copy-on-write list lets a listener remove
   * itself while they are being told.
   */
  private fun fireChanged() = listeners.forEach { it.permissionsChanged() }

  companion object {
    fun getInstance(project: Project): SharedPermissionManager = project.getService(SharedPermissionManager::class.java)
  }
}
