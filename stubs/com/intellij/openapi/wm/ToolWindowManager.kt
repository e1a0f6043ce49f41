// Stand-in for the IDE's ToolWindowManager: the project's registered tool windows by id.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.util.WeakHashMap

class ToolWindowManager private constructor(private val project: Project) {
  private val windows = LinkedHashMap<String, ToolWindow>()

  val toolWindowIds: Array<String> get() = synchronized(windows) { windows.keys.toTypedArray() }

  fun getToolWindow(id: String?): ToolWindow? = synchronized(windows) { windows[id] }

  fun registerToolWindow(id: String): ToolWindow = synchronized(windows) {
    require(id !in windows) { "Tool window $id is already registered" }
    ToolWindow(id, project).also { windows[id] = it }
  }

  companion object {
    private val managers = WeakHashMap<Project, ToolWindowManager>()

    @JvmStatic fun getInstance(project: Project): ToolWindowManager =
      synchronized(managers) { managers.getOrPut(project) { ToolWindowManager(project) } }
  }
}
