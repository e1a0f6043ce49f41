package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager

/** Whether this host runs unattended (no one at the host's screen): `-DcodeWithMe.unattendedHost=true`. */
class UnattendedHostManager {
  /**
   * Read once, when the service is made. An absent value, or anything other than "true" in any
   * case, gives false.
   */
  val isUnattendedMode: Boolean = System.getProperty("codeWithMe.unattendedHost").toBoolean()

  companion object {
    fun getInstance(): UnattendedHostManager = ApplicationManager.getApplication().getService(UnattendedHostManager::class.java)
  }
}
