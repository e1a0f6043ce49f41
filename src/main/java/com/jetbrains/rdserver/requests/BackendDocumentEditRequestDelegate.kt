package com.jetbrains.rdserver.requests

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.RdDocumentEditRequest
import com.jetbrains.rd.ide.model.RdDocumentVersion
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchResponse
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.RdResponse

/** A guest's edit of a host document: the host's document is changed, and the guest is told the version to expect. */
class BackendDocumentEditRequestDelegate : BackendAsyncRequestDelegate {
  override fun accepts(request: RdRequest) = request is RdDocumentEditRequest

  override suspend fun execute(context: RequestExecutionContext, request: RdRequest): RdResponse {
    request as RdDocumentEditRequest
    val file = LocalFileSystem.getInstance().findFileByPath(request.documentId.fileUrl.removePrefix("file://"))
               ?: error("No file ${request.documentId.fileUrl}")
    val document = FileDocumentManager.getInstance().getDocument(file)
    // Replaces [offset, offset + removedLength) with the inserted text. E.g. offset 4 with 2
    // removed replaces the characters at 4 and 5.
    document.replaceString(request.offset, request.offset + request.removedLength, request.insertedText)
    // The reply carries the document's stamp after the edit, which is the version the guest should
    // expect next.
    return RdPatchResponse(RdPatch(listOf(RdDocumentVersion(request.documentId, document.modificationStamp))), request.id)
  }
}
