package com.jetbrains.rdserver.daemon

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime

/** Fills a shared markup model for the clients; registered in plugin.xml as `backendProtocolMarkupModelExtensionHandler`. */
interface BackendProtocolMarkupModelExtensionHandler {
  /**
   * Called once per model binding; subscriptions have to end with the lifetime.
   */
  fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor)

  companion object {
    // Handlers are looked up by this full name.
    val EP_NAME = ExtensionPointName<BackendProtocolMarkupModelExtensionHandler>("com.jetbrains.codeWithMe.backendProtocolMarkupModelExtensionHandler")
  }
}
