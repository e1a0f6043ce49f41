// Stand-in for the IDE's tool window: its tabs, shown or hidden.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.content.ContentManager

class ToolWindow(val id: String, private val project: Project? = null) : ToolWindowEx {
  private val contentManagerLazy = lazy { ContentManager() }
  val contentManager by contentManagerLazy

  /** The tab manager once the tool window has contents, else null. */
  val contentManagerIfCreated: ContentManager? get() = if (contentManagerLazy.isInitialized()) contentManager else null

  /** The tool window's panel: an optional header above its selected tab. */
  override val decorator: InternalDecoratorImpl by lazy { InternalDecoratorImpl(contentManager) }

  @Volatile var isVisible: Boolean = false
    private set

  fun show() {
    if (isVisible) return
    isVisible = true
    if (contentManagerLazy.isInitialized()) decorator.updateContent()
    project?.messageBus?.syncPublisher(ToolWindowManagerListener.TOPIC)?.toolWindowShown(this)
  }

  fun hide() { isVisible = false }
}
