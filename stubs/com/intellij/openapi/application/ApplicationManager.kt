// Stand-in for the IDE's application holder: the IDE stand-in sets the running application.
package com.intellij.openapi.application

object ApplicationManager {
  @Volatile private var application: Application? = null

  /** Null before the IDE starts: callers use it both as nullable and not, as with the IDE's Java API. */
  @JvmStatic fun getApplication(): Application = unchecked(application)

  @Suppress("UNCHECKED_CAST")
  private fun <T> unchecked(value: Any?): T = value as T

  @JvmStatic fun setApplication(app: Application?) { application = app }
}
