package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.util.lifetime.Lifetime

/** Keeps the follower's editor where the lead's is, its caret and its scrolling, while the lifetime lives. */
class EditorToEditorSynchronizer(private val lead: EditorImpl, private val follower: EditorImpl, private val lifetime: Lifetime) {

  fun install() {
    // The listeners are removed when the lifetime ends.
    val disposable = lifetime.createNestedDisposable()
    lead.caretModel.addCaretListener({ syncCaret() }, disposable)
    lead.scrollingModel.addVisibleAreaListener({ syncScrolling() }, disposable)
    // Synced once now, since the listeners fire only on later changes.
    syncCaret()
    syncScrolling()
  }

  private fun syncCaret() = follower.caretModel.moveToOffset(lead.caretModel.offset)

  /**
   * Only vertical scrolling is followed.
   */
  private fun syncScrolling() = follower.scrollingModel.scrollVertically(lead.scrollingModel.verticalScrollOffset)

  fun dump(): String =
    "  $lead -> $follower: caret ${lead.caretModel.offset} -> ${follower.caretModel.offset}, " +
    "scrolled ${lead.scrollingModel.verticalScrollOffset} -> ${follower.scrollingModel.verticalScrollOffset}, alive ${lifetime.isAlive}"
}
