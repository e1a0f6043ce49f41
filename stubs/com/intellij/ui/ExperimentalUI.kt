// Stand-in for the IDE's switch between the classic and the new UI (the registry key ide.experimental.ui, here a system property).
package com.intellij.ui

object ExperimentalUI {
  @JvmStatic fun isNewUI(): Boolean = java.lang.Boolean.getBoolean("ide.experimental.ui")
}
