// Stand-in for the IDE's data context: what the place an action is invoked from knows (its component, its project).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.awt.Component

fun interface DataContext {
  fun getData(dataId: String): Any?
}

/** A typed name of one piece of data in a context. */
class DataKey<T>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun cast(value: Any?): T? = value as T?

  fun getData(dataContext: DataContext): T? = cast(dataContext.getData(name))

  fun `is`(dataId: String): Boolean = name == dataId

  companion object {
    @JvmStatic fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
}

object PlatformCoreDataKeys {
  @JvmField val CONTEXT_COMPONENT: DataKey<Component> = DataKey.create("contextComponent")
}
