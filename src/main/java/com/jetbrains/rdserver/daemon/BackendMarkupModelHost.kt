package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.createLifetime
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.intersect
import com.jetbrains.rdserver.core.RemoteProjectSession
import java.util.IdentityHashMap

/**
 * A guest's markup models of host documents (a guest session's service): each is made when the guest's client first
 * asks for it, and mirrors the host's markup while the session lives (an editor's, until the editor is released).
 */
class BackendMarkupModelHost(private val session: RemoteProjectSession) : LifetimedService() {
  /**
   * By identity, keyed by the editor when one is given, else by the document.
   */
  private val models = IdentityHashMap<Any, RdMarkupModel>()

  /** The markup model of [document], or of [editor]'s own markup when an editor of it is given. */
  fun getMarkupModel(document: Document, editor: Editor? = null): RdMarkupModel = synchronized(models) {
    // Made at most once per key under the lock; later calls return the same model.
    models.getOrPut(editor ?: document) {
      val contributor = if (editor == null) BackendMarkupModelContributor(session, document) else BackendEditorMarkupModelContributor(session, editor)
      // Only an EditorImpl has a disposable to end with; any other model lives with the service.
      val editorDisposable = (editor as? EditorImpl)?.disposable
      // An editor's binding also ends when the editor is disposed, and its model is then dropped
      // so that a later request makes a fresh one.
      contributor.bind(if (editorDisposable == null) serviceLifetime else serviceLifetime.intersect(editorDisposable.createLifetime()).also {
        it.onTermination { synchronized(models) { models.remove(editor) } }
      })
      contributor.protocolMarkupModel
    }
  }

  companion object {
    fun getInstance(session: RemoteProjectSession): BackendMarkupModelHost = session.getService(BackendMarkupModelHost::class.java)
  }
}
