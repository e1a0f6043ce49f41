package com.jetbrains.rdserver.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdDocumentId
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** The project's documents as the host shares them with its clients: each document of a file, named by its file. */
class BackendDocumentHost {
  /**
   * Weak keys, and the synchronizer holds its document weakly, so an entry doesn't keep its own
   * document alive.
   */
  private val synchronizers = WeakHashMap<Document, BackendDocumentSynchronizer>()

  /** The document's synchronizer, or null for a document of no file, which is not shared. */
  fun tryGetSynchronizer(document: Document): BackendDocumentSynchronizer? {
    val file = FileDocumentManager.getInstance().getFile(document) ?: return null
    return synchronized(synchronizers) {
      // One synchronizer per document; its id is the file's URL.
      synchronizers.getOrPut(document) { BackendDocumentSynchronizer(document, RdDocumentId(file.url)) }
    }
  }

  companion object {
    fun getInstance(project: Project): BackendDocumentHost = project.getService(BackendDocumentHost::class.java)
  }
}

/** One shared document and the id the clients know it by; the document is held weakly, so that the host's map lets it go. */
class BackendDocumentSynchronizer(document: Document, val documentId: RdDocumentId) {
  private val documentReference = WeakReference(document)
  val document: Document? get() = documentReference.get()
}
