package com.jetbrains.rdserver.daemon

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime

/** Fills a shared markup model for the clients; registered in plugin.xml as `backendProtocolMarkupModelExtensionHandler`. */
interface BackendProtocolMarkupModelExtensionHandler {
  fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor)

  companion object {
    const val EP_NAME = "backendProtocolMarkupModelExtensionHandler"

    fun getHandlers(): List<BackendProtocolMarkupModelExtensionHandler> {
      val application = ApplicationManager.getApplication() ?: return emptyList()
      return application.plugin.extensions(EP_NAME).map {
        application.createInstance(Class.forName(it.getValue("implementation"), true, BackendProtocolMarkupModelExtensionHandler::class.java.classLoader))
          as BackendProtocolMarkupModelExtensionHandler
      }
    }
  }
}
