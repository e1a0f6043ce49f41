// Stand-in for the IDE's ToolWindowExtractorMode: how a tool window reaches a remote client.
package com.intellij.ui.viewModel.extraction

enum class ToolWindowExtractorMode {
  /** Shown to the client as a copy of the host's view. */
  MIRROR,
  /** Moved to the client while it looks at it. */
  PROJECTOR_STEALING,
  /** Can't be shown to the client. */
  UNSUPPORTED,
  /** Not shown to the client (no access). */
  DISABLED
}
