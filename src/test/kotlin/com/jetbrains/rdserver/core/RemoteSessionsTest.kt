package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.openProject
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.answerJoinDialog
import com.jetbrains.rdserver.connection.joinAsGuest
import com.jetbrains.rdserver.internal.TestIde
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files

class RemoteSessionsTest {
  @Test
  fun `remote clients are visited under their own client id`() {
    val ide = TestIde()
    val application = ide.startListening()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val alice = LifetimeDefinition()
    val channel = joinAsGuest(ide.port, "Alice", alice)
    answerJoinDialog(ok = true)
    // Waits for the host's answer so the session exists before it is visited.
    runBlocking { channel.receiveSingleFrame() }

    val visited = ArrayList<Pair<ClientId, String>>()
    // The project-level visit comes first, then the application-level one; both must run with the
    // guest's id current.
    project.forEachRemoteClient(false) { visited += ClientId.current to it.appSession.clientId.value }
    forEachRemoteClient(false) { visited += ClientId.current to (it as RemoteAppSession).name }
    val guest = ClientId("Guest-1")
    // The admitted guest's client id is "Guest-1", apart from its display name.
    assertEquals(listOf(guest to "Guest-1", guest to "Alice"), visited)
    // With no client id set there is no remote session.
    assertNull(getRemoteSessionOrNull())
    assertEquals("Alice", ClientId.withClientId(guest) { getRemoteSession().name })
    assertEquals(project, ClientId.withClientId(guest) { project.getRemoteSessionOrNull()!!.project })
    alice.terminate()
    application.exit()
  }
}
