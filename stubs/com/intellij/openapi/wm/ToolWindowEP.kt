// Stand-in for the IDE's tool window registration (`<toolWindow id="..." factoryClass="..."/>` in plugin.xml).
package com.intellij.openapi.wm

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.extensions.ExtensionPointName

class ToolWindowEP(val id: String, val factoryClass: String, val pluginDescriptor: PluginDescriptor) {
  /** A new instance of the registered factory class (the stand-in loads every plug-in's classes with one loader). */
  fun getToolWindowFactory(@Suppress("UNUSED_PARAMETER") pluginDescriptor: PluginDescriptor): ToolWindowFactory =
    Class.forName(factoryClass, true, javaClass.classLoader).getDeclaredConstructor().newInstance() as ToolWindowFactory

  companion object {
    val EP_NAME = ExtensionPointName<ToolWindowEP>("com.intellij.toolWindow")
  }
}
