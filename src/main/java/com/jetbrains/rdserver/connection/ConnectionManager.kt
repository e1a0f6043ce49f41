package com.jetbrains.rdserver.connection

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import java.nio.channels.SocketChannel

/** Takes each guest's connection through the join handshake. */
class ConnectionManager(private val project: Project) {
  fun accept(lifetime: Lifetime, channel: SocketChannel) {
    channel.close()
  }
}
