package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.ex.MarkupModelListener
import com.intellij.openapi.editor.markup.RangeHighlighter

internal class BackendMarkupModelBinderBindListenerClosure(private val contributor: BackendMarkupModelContributor) : MarkupModelListener {
  /**
   * A highlighter added to the host's markup reaches the model at once.
   */
  override fun afterAdded(highlighter: RangeHighlighter) = contributor.addOrUpdateRangeMarkers(listOf(highlighter))

  /**
   * Removed before the platform drops it, while its id is still known.
   */
  override fun beforeRemoved(highlighter: RangeHighlighter) = contributor.removeRangeMarker(highlighter)
}
