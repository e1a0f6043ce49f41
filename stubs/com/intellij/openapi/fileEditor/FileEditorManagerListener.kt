// Stand-in for the IDE's file editor listeners: told, under the client id of the client whose editors changed, of
// each file opened or closed and each change of the selected editor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.vfs.VirtualFile

interface FileEditorManagerListener {
  fun fileOpened(source: FileEditorManager, file: VirtualFile) {}
  fun fileClosed(source: FileEditorManager, file: VirtualFile) {}
  fun selectionChanged(event: FileEditorManagerEvent) {}
}

/** Told of an opened file with its new editors, before the other listeners. */
interface FileOpenedSyncListener {
  fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>)
}

class FileEditorManagerEvent(
  val manager: FileEditorManager,
  val oldFile: VirtualFile?,
  val oldEditor: FileEditor?,
  val newFile: VirtualFile?,
  val newEditor: FileEditor?,
)
