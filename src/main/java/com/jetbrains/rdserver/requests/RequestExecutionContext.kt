package com.jetbrains.rdserver.requests

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteDev.tracing.RequestTelemetryData
import com.jetbrains.rd.ide.model.RdDocumentEditRequest
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteProjectSession
import java.util.WeakHashMap

internal val logger: Logger = Logger.getInstance(BackendAsyncRequestExecutor::class.java)

/** What a delegate runs a guest's request with: the guest's session, the batch's telemetry, and a lifetime ending with the batch. */
class RequestExecutionContext(val session: RemoteProjectSession, val telemetry: RequestTelemetryData, val lifetime: Lifetime)

internal fun RdRequest.debugString(): String = when (this) {
  is RdDocumentEditRequest -> "${javaClass.simpleName}(id=$id, ${documentId.fileUrl}, offset=$offset, removed=$removedLength, inserted=${insertedText.length})"
  else -> "${javaClass.simpleName}(id=$id)"
}

/**
 * Weak keys, so a session's versions go once nothing else holds the session. Every access locks
 * this map.
 */
private val lastKnownDocumentVersions = WeakHashMap<RemoteProjectSession, MutableMap<String, Long>>()

/** The versions of the documents the guest is told to expect after the patch: its next requests are checked against them. */
internal fun updateLastKnownDocumentVersionsToExpected(patch: RdPatch, session: RemoteProjectSession) = synchronized(lastKnownDocumentVersions) {
  // Keyed by file URL.
  val versions = lastKnownDocumentVersions.getOrPut(session) { HashMap() }
  // A later version for the same file replaces the earlier one.
  patch.documentVersions.forEach { versions[it.documentId.fileUrl] = it.version }
}

internal fun lastKnownDocumentVersion(session: RemoteProjectSession, fileUrl: String): Long? =
  synchronized(lastKnownDocumentVersions) { lastKnownDocumentVersions[session]?.get(fileUrl) }
