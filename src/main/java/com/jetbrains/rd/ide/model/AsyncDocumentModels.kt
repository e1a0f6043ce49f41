package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** A request a client sends to be run on the host; answered by a response with the same id. */
abstract class RdRequest(val id: Int)

/** Replace [removedLength] chars at [offset] of a host document with [insertedText]. */
class RdDocumentEditRequest(id: Int, val documentId: RdDocumentId, val offset: Int, val removedLength: Int, val insertedText: String) : RdRequest(id)

/**
 * A batch of requests sent together under one timestamp.
 */
class RdRequests(val timestamp: Long, val requests: List<RdRequest>)

abstract class RdResponse(val requestId: Int)

/** A document's version the client may expect after the request. */
data class RdDocumentVersion(val documentId: RdDocumentId, val version: Long)

class RdPatch(val documentVersions: List<RdDocumentVersion>)

/**
 * A null patch means no document versions to expect.
 */
class RdPatchResponse(val patch: RdPatch?, requestId: Int) : RdResponse(requestId)

/** The request could not run now (it was cancelled); the client sends it again. */
class RdRetryResponse(val text: String, requestId: Int) : RdResponse(requestId)

/**
 * The request failed; text says why.
 */
class RdFailureResponse(val text: String, requestId: Int) : RdResponse(requestId)

class RdResponses(val responses: List<RdResponse>, val time: Long)

/** The channel of a client's document requests and the host's responses. */
class RdAsyncDocumentModel {
  /**
   * Requests and responses travel in batches and are matched by request id, not by position.
   */
  val requestsWithTime = Signal<RdRequests>()
  val responsesWithTime = Signal<RdResponses>()
  /**
   * False until the host side has bound the model.
   */
  val backendBound = Property(false)
}

class DocumentsOperationModel {
  /**
   * Internal; other modules reach it through rdAsyncDocumentModel.
   */
  internal val asyncDocumentModel = RdAsyncDocumentModel()
}

val Solution.documentsOperationModel: DocumentsOperationModel get() = getOrCreateExtension("documentsOperationModel") { DocumentsOperationModel() }

val DocumentsOperationModel.rdAsyncDocumentModel: RdAsyncDocumentModel get() = asyncDocumentModel
