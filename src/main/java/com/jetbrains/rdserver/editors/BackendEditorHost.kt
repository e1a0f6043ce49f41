package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.model.EditorModel
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.document.BackendDocumentHost
import java.util.concurrent.atomic.AtomicInteger

/** A guest's editors of host editors (a guest session's service): each host editor bound gets the id of its guest editor. */
class BackendEditorHost(private val session: RemoteProjectSession) {
  val editors = ViewableMap<Int, EditorModel>()
  /**
   * Ids start at 1 and are never reused.
   */
  private val nextId = AtomicInteger()

  fun bindEditor(editor: EditorImpl): Int {
    // Null for a document of no file; the editor still gets an id.
    val documentId = BackendDocumentHost.getInstance(session.project).tryGetSynchronizer(editor.document)?.documentId
    return nextId.incrementAndGet().also { editors[it] = EditorModel(documentId) }
  }

  companion object {
    fun getInstance(session: RemoteProjectSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)
  }
}
