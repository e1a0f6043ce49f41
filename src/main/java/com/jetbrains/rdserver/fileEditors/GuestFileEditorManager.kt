package com.jetbrains.rdserver.fileEditors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.jetbrains.rdserver.core.RemoteProjectSession

/** A guest's editors in the host's project: the project's editor manager as that guest sees it. */
class GuestFileEditorManager private constructor(private val session: RemoteProjectSession) {
  /**
   * Read under the guest's client id, so the editor manager answers with the guest's selected
   * editor rather than the host's.
   */
  val selectedEditor: FileEditor?
    get() = ClientId.withClientId(session.clientId) { FileEditorManager.getInstance(session.project).selectedEditor }

  companion object {
    /**
     * Makes a new wrapper on each call. It holds only the session.
     */
    fun getInstance(session: RemoteProjectSession): GuestFileEditorManager = GuestFileEditorManager(session)
  }
}
