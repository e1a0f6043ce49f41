// Stand-in for the IDE's start-up phases: components are registered once the application runs.
package com.intellij.diagnostic

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

enum class LoadingState {
  COMPONENTS_REGISTERED;

  val isOccurred: Boolean get() = (ApplicationManager.getApplication() as Application?) != null
}
