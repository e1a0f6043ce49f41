package com.jetbrains.rdserver.connection

import com.intellij.idea.openProject
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.RdDocumentEditRequest
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdPatchResponse
import com.jetbrains.rd.ide.model.RdRequests
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.documentsOperationModel
import com.jetbrains.rd.ide.model.rdAsyncDocumentModel
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.AcceptedFrame
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.DeclinedFrame
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.clientId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.internal.TestIde
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class GuestJoinTest {
  @Test
  fun `an approved guest joins and is listed, a declined one is not, one leaving leaves the others`() {
    val ide = TestIde()
    val application = ide.startListening()
    // The file is resolved through the local file system so its url can address the edit request
    // further down.
    val folder = Files.createDirectories(ide.home.resolve("demo"))
    val file = LocalFileSystem.getInstance().findFileByPath(Files.writeString(folder.resolve("a.txt"), "hello").toString())!!
    val project = openProject(application, folder)
    val users = UserManager.getInstance(project)
    assertTrue(users.sessionEnabled.value)

    val alice = LifetimeDefinition()
    val aliceChannel = joinAsGuest(ide.port, "Alice", alice)
    // Each join is answered in the host's accept dialog; the guest then receives an accepted or a
    // declined frame.
    answerJoinDialog(ok = true)
    assertInstanceOf(AcceptedFrame::class.java, runBlocking { aliceChannel.receiveSingleFrame() })
    assertEquals(listOf("Alice"), users.users.map { it.name })
    assertTrue(users.hasGuests.value)

    val bob = LifetimeDefinition()
    val bobChannel = joinAsGuest(ide.port, "Bob", bob)
    answerJoinDialog(ok = false)
    assertInstanceOf(DeclinedFrame::class.java, runBlocking { bobChannel.receiveSingleFrame() })
    // A declined guest is never added to the user list.
    assertEquals(listOf("Alice"), users.users.map { it.name })
    bob.terminate()

    // Alice leaving leaves Carol's session and its services
    val carol = LifetimeDefinition()
    val carolChannel = joinAsGuest(ide.port, "Carol", carol)
    answerJoinDialog(ok = true)
    assertInstanceOf(AcceptedFrame::class.java, runBlocking { carolChannel.receiveSingleFrame() })
    // Taken before the first guest leaves, so it can be checked afterwards that this same session
    // survives.
    val carolSession = ClientSessionsManager.getProjectSession(project, users.users.single { it.name == "Carol" }.clientId) as RemoteProjectSession
    alice.terminate()
    // Removal may lag the termination; waits up to 100 × 50 ms = 5 s for the list to shrink.
    repeat(100) { if (users.users.size > 1) Thread.sleep(50) }
    assertEquals(listOf("Carol"), users.users.map { it.name })
    assertFalse(carolSession.isDisposed)
    val model = carolSession.solution.documentsOperationModel.rdAsyncDocumentModel
    // The document model must be bound before a request is fired; again up to 5 s.
    repeat(100) { if (!model.backendBound.value) Thread.sleep(50) }
    val answers = LinkedBlockingQueue<RdResponses>()
    // Subscribed before firing, so the response cannot be missed.
    model.responsesWithTime.advise(Lifetime.Eternal) { answers.add(it) }
    model.requestsWithTime.fire(RdRequests(System.currentTimeMillis(), listOf(RdDocumentEditRequest(1, RdDocumentId(file.url), 0, 5, "bye"))))
    // A patch response shows the remaining guest's document services still answer after the other
    // guest left.
    assertInstanceOf(RdPatchResponse::class.java, answers.poll(10, TimeUnit.SECONDS)!!.responses.single())

    carol.terminate()
    // After the last guest leaves, the list empties and hasGuests turns false.
    repeat(100) { if (users.users.isNotEmpty()) Thread.sleep(50) }
    assertEquals(emptyList<String>(), users.users.map { it.name })
    assertFalse(users.hasGuests.value)
    application.exit()
  }
}
