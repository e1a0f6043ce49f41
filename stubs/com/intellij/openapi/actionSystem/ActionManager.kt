// Stand-in for the IDE's action manager: the actions the plug-in registers in plugin.xml (<actions><action id class/>),
// each created on first request.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import java.util.WeakHashMap

class ActionManager private constructor(private val application: Application) {
  private val registered: Map<String, String> =
    application.plugin.elements("actions", "action").associate { it.getValue("id") to it.getValue("class") }
  private val actions = HashMap<String, AnAction>()

  fun getAction(id: String): AnAction? {
    val implementation = registered[id] ?: return null
    synchronized(actions) {
      return actions.getOrPut(id) { application.createInstance(Class.forName(implementation)) as AnAction }
    }
  }

  /** The ids of the registered actions, in the order plugin.xml lists them. */
  fun getActionIds(): List<String> = registered.keys.toList()

  companion object {
    private val managers = WeakHashMap<Application, ActionManager>()

    @JvmStatic fun getInstance(): ActionManager {
      val application = ApplicationManager.getApplication()
      synchronized(managers) { return managers.getOrPut(application) { ActionManager(application) } }
    }
  }
}
