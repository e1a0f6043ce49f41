@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rdserver.lux.adaptor.LuxConnection
import com.jetbrains.rdserver.lux.awt.peer.LuxWindowPeer
import java.awt.Window
import java.util.concurrent.ConcurrentHashMap
import sun.awt.AWTAccessor

/** The host's LUX: a window made LUX gets a LUX peer instead of a native one and is streamed to a guest. */
class LuxHostService {
  private val peers = ConcurrentHashMap<Int, LuxWindowPeer>()

  fun luxifyWindow(window: Window, session: ClientAppSession): LuxWindowPeer {
    // The window's native peer is replaced through AWT's internal accessor, so AWT calls on the
    // window reach the LUX peer.
    val peer = LuxWindowPeer.create(window, null)
    AWTAccessor.getComponentAccessor().setPeer(window, peer)
    peers[peer.luxId] = peer
    // The id is dropped when the adapter's lifetime ends, so [getPeerById] then gives null.
    peer.adapter.lifetime.onTermination { peers.remove(peer.luxId) }
    // Connects last, once the peer is installed and can be found by id.
    peer.adapter.connect(LuxConnection(session))
    return peer
  }

  /** The LUX window peer of that id, while it lives. */
  fun getPeerById(id: Int): LuxWindowPeer? = peers[id]

  companion object {
    fun getInstance(): LuxHostService = ApplicationManager.getApplication().getService(LuxHostService::class.java)
  }
}
