// Stand-in for the IDE's file editor manager: the project's one manager answers for the current client (the host, or
// the guest its code runs for), each client with its own open files and selected editor; its listeners hear every
// client's changes, under that client's id.
package com.intellij.openapi.fileEditor

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FileEditorManager private constructor(private val project: Project) : Disposable {
  private class ClientEditors {
    val opened = LinkedHashMap<VirtualFile, FileEditor>()
    var selected: FileEditor? = null
  }

  private val clients = ConcurrentHashMap<ClientId, ClientEditors>()
  private val listeners = CopyOnWriteArrayList<FileEditorManagerListener>()
  private val syncListeners = CopyOnWriteArrayList<FileOpenedSyncListener>()

  private val current: ClientEditors get() = clients.computeIfAbsent(ClientId.current) { ClientEditors() }

  val selectedEditor: FileEditor? get() = current.selected

  val selectedTextEditor: Editor? get() = (selectedEditor as? TextEditor)?.editor

  /** The current client's open editors. */
  val allEditors: Array<FileEditor> get() = current.opened.values.toTypedArray()

  /** Opens the file for the current client, or finds its open editor, and selects it. */
  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    // focusEditor is ignored here; the IDE moves focus into the editor when it is true.
    val editors = current
    val old = editors.selected
    val existing = editors.opened[file]
    // Every file gets a text editor here; the IDE asks all providers that accept the file.
    val editor = existing ?: TextEditorProvider.createEditor(project, file).also { editors.opened[file] = it }
    editors.selected = editor
    if (existing == null) {
      val withProviders = listOf(FileEditorWithProvider(editor, TextEditorProvider))
      syncListeners.forEach { if (it in syncListeners) it.fileOpenedSync(this, file, withProviders) }
      listeners.forEach { if (it in listeners) it.fileOpened(this, file) }
    }
    if (old !== editor) {
      val event = FileEditorManagerEvent(this, old?.file, old, file, editor)
      listeners.forEach { if (it in listeners) it.selectionChanged(event) }
    }
    return arrayOf(editor)
  }

  /** The listener hears every client's changes until the disposable is disposed. */
  fun addFileEditorManagerListener(listener: FileEditorManagerListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }

  fun addFileOpenedSyncListener(listener: FileOpenedSyncListener, parentDisposable: Disposable) {
    syncListeners += listener
    Disposer.register(parentDisposable) { syncListeners -= listener }
  }

  /** The project closes: every client's editors are released. */
  override fun dispose() {
    managers.remove(project)
    clients.values.flatMap { it.opened.values }.forEach { Disposer.dispose(it) }
    clients.clear()
  }

  companion object {
    private val managers = ConcurrentHashMap<Project, FileEditorManager>()

    @JvmStatic fun getInstance(project: Project): FileEditorManager =
      managers.computeIfAbsent(project) { FileEditorManager(it).also { manager -> Disposer.register(project, manager) } }
  }
}
