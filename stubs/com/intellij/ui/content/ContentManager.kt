// Stand-in for the IDE's content manager: a tool window's tabs and the selected one.
package com.intellij.ui.content

import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class ContentManager {
  private val list = CopyOnWriteArrayList<Content>()

  val contents: List<Content> get() = list.toList()

  @Volatile var selectedContent: Content? = null
    private set

  fun addContent(content: Content) {
    list += content
  }

  fun setSelectedContent(content: Content) {
    if (content in list) selectedContent = content
  }

  /** Closes the tab; a removed selected tab passes the selection to the last one left. */
  fun removeContent(content: Content, dispose: Boolean): Boolean {
    if (!list.remove(content)) return false
    if (selectedContent == content) selectedContent = list.lastOrNull()
    if (dispose) Disposer.dispose(content)
    return true
  }
}
