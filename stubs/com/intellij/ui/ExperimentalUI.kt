// Stand-in for the IDE's switch between the new UI and the classic one (the registry key ide.experimental.ui, here a
// system property; the new UI unless it is false).
package com.intellij.ui

object ExperimentalUI {
  @JvmStatic fun isNewUI(): Boolean = System.getProperty("ide.experimental.ui", "true").toBoolean()
}
