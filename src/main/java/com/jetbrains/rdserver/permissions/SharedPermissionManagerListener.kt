package com.jetbrains.rdserver.permissions

/** Told when any guest's access (or the default access for guests) changes. */
interface SharedPermissionManagerListener {
  /**
   * Called on the thread that made the change, after the change is stored.
   */
  fun permissionsChanged()
}
