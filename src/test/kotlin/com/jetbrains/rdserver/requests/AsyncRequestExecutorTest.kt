package com.jetbrains.rdserver.requests

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.jetbrains.rd.ide.model.RdDocumentEditRequest
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdFailureResponse
import com.jetbrains.rd.ide.model.RdPatchResponse
import com.jetbrains.rd.ide.model.RdRequests
import com.jetbrains.rd.ide.model.RdResponses
import com.jetbrains.rd.ide.model.documentsOperationModel
import com.jetbrains.rd.ide.model.rdAsyncDocumentModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.connection.JoinedGuest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class AsyncRequestExecutorTest {
  @Test
  fun `a guest's edit runs on the host document and is answered, a failing one answers a failure`() {
    val guest = JoinedGuest("hello world")
    val model = guest.session.solution.documentsOperationModel.rdAsyncDocumentModel
    // Waits up to about five seconds for the backend to bind the model before any request is sent.
    repeat(100) { if (!model.backendBound.value) Thread.sleep(50) }
    assertTrue(model.backendBound.value)
    val answers = LinkedBlockingQueue<RdResponses>()
    // Advised before any request is fired, so no response batch is missed.
    model.responsesWithTime.advise(Lifetime.Eternal) { answers.add(it) }
    val id = RdDocumentId(guest.file.url)

    // Offset 6 and length 5 cover "world" in "hello world", which is replaced by "there".
    model.requestsWithTime.fire(RdRequests(System.currentTimeMillis(), listOf(RdDocumentEditRequest(1, id, 6, 5, "there"))))
    val ok = answers.poll(10, TimeUnit.SECONDS)!!.responses.single()
    assertInstanceOf(RdPatchResponse::class.java, ok)
    assertEquals(1, ok.requestId)
    assertEquals("hello there", FileDocumentManager.getInstance().getDocument(guest.file).text)
    // One applied edit gives document version 1.
    assertEquals(1L, lastKnownDocumentVersion(guest.session, guest.file.url))

    // Two requests in one batch get one response batch, in request order. The insert at 0
    // succeeds. Offset 99 lies past the end of the 11-character text and fails on its own.
    model.requestsWithTime.fire(RdRequests(System.currentTimeMillis(), listOf(RdDocumentEditRequest(2, id, 0, 0, "! "),
                                                                              RdDocumentEditRequest(3, id, 99, 1, "x"))))
    val (first, failed) = answers.poll(10, TimeUnit.SECONDS)!!.responses
    assertInstanceOf(RdPatchResponse::class.java, first)
    assertInstanceOf(RdFailureResponse::class.java, failed)
    assertEquals(3, failed.requestId)
    assertTrue("IndexOutOfBounds" in (failed as RdFailureResponse).text)
    // The failed request leaves the earlier edit in place.
    assertEquals("! hello there", FileDocumentManager.getInstance().getDocument(guest.file).text)
    guest.application.exit()
  }
}
