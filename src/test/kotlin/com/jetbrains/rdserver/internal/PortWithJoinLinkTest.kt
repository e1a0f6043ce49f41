package com.jetbrains.rdserver.internal

import com.intellij.idea.openProject
import lobby.LobbyServer
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

class PortWithJoinLinkTest {
  @Test
  fun `port and join link file together start neither`() {
    val ide = TestIde()
    // Takes a free port by opening and closing a socket on port 0.
    val port = ServerSocket(0).use { it.localPort }
    val linkFile = ide.home.resolve("join-link.txt")
    // Both the port and the join link file are set, which is rejected at project open. No
    // listener, lobby session or file appears.
    System.setProperty(RdServerOnProjectOpen.listenOnProjectOpenPortProperty, port.toString())
    System.setProperty("codeWithMe.rdserver.createSessionJoinLinkFileOnProjectOpen", linkFile.toString())
    LobbyServer().use { lobby ->
      System.setProperty("codeWithMe.lobbyUrl", lobby.url)
      val application = ide.start()
      openProject(application, Files.createDirectories(ide.home.resolve("demo")))

      assertTrue("ERROR - #com.jetbrains.rdserver.internal.RdServerOnProjectOpen - Failed to start on project open: " +
                 "Port and join link file properties can't be set together" in ide.log(), ide.log())
      assertFalse(Files.exists(linkFile))
      assertTrue(lobby.sessions.isEmpty())
      // Connecting throws because nothing listens on the port.
      assertThrows(IOException::class.java) { Socket(InetAddress.getLoopbackAddress(), port).close() }
      application.exit()
    }
  }
}
