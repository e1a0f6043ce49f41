// Stand-in for the IDE's text editor provider: a text editor on the file's document.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

object TextEditorProvider : FileEditorProvider {
  private class TextEditorImpl(override val file: VirtualFile, override val editor: EditorImpl) : TextEditor {
    override fun dispose() = Disposer.dispose(editor.disposable)
    override fun toString() = "TextEditor(${file.name})"
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor =
    TextEditorImpl(file, EditorImpl(FileDocumentManager.getInstance().getDocument(file), file.name, project))
}
