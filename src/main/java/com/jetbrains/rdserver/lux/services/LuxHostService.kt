@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rdserver.lux.adaptor.LuxConnection
import com.jetbrains.rdserver.lux.awt.peer.LuxWindowPeer
import java.awt.Window
import sun.awt.AWTAccessor

/** The host's LUX: a window made LUX gets a LUX peer instead of a native one and is streamed to a guest. */
class LuxHostService {
  fun luxifyWindow(window: Window, session: ClientAppSession): LuxWindowPeer {
    val peer = LuxWindowPeer.create(window, null)
    AWTAccessor.getComponentAccessor().setPeer(window, peer)
    peer.adapter.connect(LuxConnection(session))
    return peer
  }

  companion object {
    fun getInstance(): LuxHostService = ApplicationManager.getApplication().getService(LuxHostService::class.java)
  }
}
