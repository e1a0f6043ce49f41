// Stand-in for the IDE's SystemInfo: the operating system the IDE runs on.
package com.intellij.openapi.util

object SystemInfo {
  private val osName = System.getProperty("os.name").lowercase()
  @JvmField val isMac = osName.startsWith("mac")
  @JvmField val isWindows = osName.startsWith("windows")
}
