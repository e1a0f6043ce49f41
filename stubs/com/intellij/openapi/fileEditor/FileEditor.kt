// Stand-in for the IDE's file editors: what shows a file in an editor tab, a text editor among them, and what makes them.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface FileEditor : Disposable {
  val file: VirtualFile?
}

interface TextEditor : FileEditor {
  val editor: Editor
}

interface FileEditorProvider {
  fun createEditor(project: Project, file: VirtualFile): FileEditor
}
