package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode

/** Decides how the host's tool windows reach the session's clients. */
object BackendToolWindowModeProvider {
  /** The IDE's tool windows whose contents the backend mirrors to guests. */
  private val mirroredToolWindowIds = setOf(
    "Project", "Structure", "Bookmarks", "Problems View", "TODO", "Find", "Run", "Debug", "Services", "Version Control", "Commit")

  /**
   * The answer depends only on the id, so every client gets the same mode for a window.
   */
  fun getBackendToolWindowMode(id: String?, clientId: ClientId): ToolWindowExtractorMode = when {
    // A tool window without an id is never mirrored.
    id == null -> ToolWindowExtractorMode.UNSUPPORTED
    id in mirroredToolWindowIds -> ToolWindowExtractorMode.MIRROR
    else -> ToolWindowExtractorMode.UNSUPPORTED
  }
}

/** True for a tool window that guests can't be shown. */
val ToolWindowExtractorMode.isUnsupported: Boolean get() = this == ToolWindowExtractorMode.UNSUPPORTED
