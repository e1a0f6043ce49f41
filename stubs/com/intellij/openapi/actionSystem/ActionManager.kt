// Stand-in for the IDE's action manager: the actions of the bundled terminal plug-in and of this plug-in's
// plugin.xml (<actions><action id class/>) by id, each created on first request; once they are loaded, each
// <actionConfigurationCustomizer implementation/> of plugin.xml changes them through the ActionRuntimeRegistrar.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.terminal.action.TerminalNewTabAction
import java.util.WeakHashMap

class ActionManager private constructor(application: Application) : ActionRuntimeRegistrar {
  private val registered = application.plugin.elements("actions", "action")
  private val actions = LinkedHashMap<String, Lazy<AnAction>>()

  init {
    actions[TerminalNewTabAction.ACTION_ID] = lazy { TerminalNewTabAction() }
    for (action in registered) {
      actions[action.getValue("id")] = lazy { application.createInstance(Class.forName(action.getValue("class"))) as AnAction }
    }
    for (customizer in application.plugin.extensions("actionConfigurationCustomizer")) {
      val instance = application.createInstance(Class.forName(customizer.getValue("implementation")))
      // Only LightCustomizeStrategy customizers run here; the IDE also calls the other kinds.
      if (instance is ActionConfigurationCustomizer.LightCustomizeStrategy) runBlocking { instance.customize(this@ActionManager) }
    }
  }

  fun getAction(id: String): AnAction? = synchronized(actions) { actions[id] }?.value

  /** The ids of the plug-in's actions, in the order plugin.xml lists them. */
  fun getActionIds(): List<String> = registered.map { it.getValue("id") }

  override fun getActionOrStub(actionId: String): AnAction? = getAction(actionId)

  override fun replaceAction(actionId: String, newAction: AnAction) {
    synchronized(actions) { actions[actionId] = lazyOf(newAction) }
  }

  companion object {
    private val managers = WeakHashMap<Application, ActionManager>()

    @JvmStatic fun getInstance(): ActionManager {
      val application = ApplicationManager.getApplication()
      synchronized(managers) { return managers.getOrPut(application) { ActionManager(application) } }
    }
  }
}
