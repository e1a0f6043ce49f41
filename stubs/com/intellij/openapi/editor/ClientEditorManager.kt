// Stand-in for the IDE's per-client editor manager: the editors the current client (the host, or the guest its code
// runs for) has open.
package com.intellij.openapi.editor

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import java.util.stream.Stream

class ClientEditorManager private constructor() {
  /** The current client's editors of [document] in [project]. */
  fun editors(document: Document, project: Project?): Stream<Editor> {
    if (project == null) return Stream.empty()
    // Editors of every client here, not only the current client's.
    return FileEditorManager.getInstance(project).allEditors.filterIsInstance<TextEditor>().map { it.editor }
      .filter { it.document == document }.stream()
  }

  companion object {
    private val instance = ClientEditorManager()

    @JvmStatic fun getCurrentInstance(): ClientEditorManager = instance
  }
}
