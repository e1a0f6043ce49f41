package com.jetbrains.rdserver.connection

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.ServerSocketChannel
import kotlin.concurrent.thread

/** Listens for guests' connections while the lifetime lives, and hands each one to the connection manager. */
class RemoteDevListeners {
  fun startServer(
    lifetime: Lifetime,
    manager: ConnectionManager,
    address: InetAddress?,
    port: Int,
    reuseAddress: Boolean,
    daemon: Boolean,
  ): InetSocketAddress {
    val server = ServerSocketChannel.open()
    // SO_REUSEADDR has effect only when set before binding.
    server.socket().reuseAddress = reuseAddress
    server.bind(InetSocketAddress(address, port))
    // The bound address, which holds the actual port when port 0 asked for any free one.
    val local = server.localAddress as InetSocketAddress
    // Closing the server makes a blocked accept throw, which ends the loop.
    lifetime.onTermination { server.close() }
    thread(isDaemon = daemon, name = "Remote development listener on $local") {
      while (lifetime.isAlive) {
        val channel = try {
          server.accept()
        } catch (e: IOException) {
          // An exception after termination is the expected close and isn't logged.
          if (lifetime.isAlive) logger.warn("Stopped listening on $local", e)
          break
        }
        // Each guest's connection is nested in this lifetime, so all of them end with the
        // listener.
        manager.accept(lifetime, channel)
      }
    }
    manager.startSession(lifetime)
    logger.info("Listening on $local")
    return local
  }

  companion object {
    private val logger = logger<RemoteDevListeners>()

    fun getInstance(): RemoteDevListeners = ApplicationManager.getApplication().getService(RemoteDevListeners::class.java)
  }
}
