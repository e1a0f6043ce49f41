package com.jetbrains.rdserver.connection

import com.intellij.idea.openProject
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.AcceptedFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.DeclinedFrame
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.internal.TestIde
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class GuestJoinTest {
  @Test
  fun `an approved guest joins and is listed, a declined one is not`() {
    val ide = TestIde()
    val application = ide.startListening()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val users = UserManager.getInstance(project)
    assertTrue(users.sessionEnabled.value)

    val alice = LifetimeDefinition()
    val aliceChannel = joinAsGuest(ide.port, "Alice", alice)
    answerJoinDialog(ok = true)
    assertInstanceOf(AcceptedFrame::class.java, runBlocking { aliceChannel.receiveSingleFrame() })
    assertEquals(listOf("Alice"), users.users.map { it.name })
    assertTrue(users.hasGuests.value)

    val bob = LifetimeDefinition()
    val bobChannel = joinAsGuest(ide.port, "Bob", bob)
    answerJoinDialog(ok = false)
    assertInstanceOf(DeclinedFrame::class.java, runBlocking { bobChannel.receiveSingleFrame() })
    assertEquals(listOf("Alice"), users.users.map { it.name })
    alice.terminate()
    repeat(100) { if (users.users.isNotEmpty()) Thread.sleep(50) }
    assertEquals(emptyList<String>(), users.users.map { it.name })
    assertFalse(users.hasGuests.value)
    bob.terminate()
    application.exit()
  }
}
