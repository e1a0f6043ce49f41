// Stand-in for the IDE's loading of actions: the actions of the bundled terminal plug-in and of this plug-in's
// plugin.xml (<actions><action id class/>) by id, each created on first request; once they are loaded, each
// <actionConfigurationCustomizer implementation/> of plugin.xml changes them through the ActionRuntimeRegistrar.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.terminal.action.TerminalNewTabAction
import java.util.WeakHashMap

class LoadedActions private constructor(application: Application) : ActionRuntimeRegistrar {
  private val actions = LinkedHashMap<String, Lazy<AnAction>>()

  init {
    actions[TerminalNewTabAction.ACTION_ID] = lazy { TerminalNewTabAction() }
    for (action in application.plugin.elements("actions", "action")) {
      actions[action.getValue("id")] = lazy { application.createInstance(Class.forName(action.getValue("class"))) as AnAction }
    }
    for (customizer in application.plugin.extensions("actionConfigurationCustomizer")) {
      val instance = application.createInstance(Class.forName(customizer.getValue("implementation")))
      if (instance is ActionConfigurationCustomizer.LightCustomizeStrategy) runBlocking { instance.customize(this@LoadedActions) }
    }
  }

  override fun getActionOrStub(actionId: String): AnAction? = synchronized(actions) { actions[actionId] }?.value

  override fun replaceAction(actionId: String, newAction: AnAction) {
    synchronized(actions) { actions[actionId] = lazyOf(newAction) }
  }

  companion object {
    private val loaded = WeakHashMap<Application, LoadedActions>()

    /** The application's actions, loaded on first request. */
    @JvmStatic fun getInstance(): LoadedActions {
      val application = ApplicationManager.getApplication()
      synchronized(loaded) { return loaded.getOrPut(application) { LoadedActions(application) } }
    }
  }
}
