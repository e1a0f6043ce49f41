// Stand-in for the IDE's application holder: the IDE stand-in sets the running application.
package com.intellij.openapi.application

object ApplicationManager {
  @Volatile private var application: Application? = null

  @JvmStatic fun getApplication(): Application? = application

  @JvmStatic fun setApplication(app: Application?) { application = app }
}
