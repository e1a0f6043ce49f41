// Stand-in for the IDE's ClientProperty: puts a client property on a Swing component.
package com.intellij.ui

import com.intellij.openapi.util.Key
import javax.swing.JComponent

object ClientProperty {
  @JvmStatic fun put(component: JComponent, key: Any, value: Any?) = component.putClientProperty(key, value)

  @Suppress("UNCHECKED_CAST")
  @JvmStatic fun <T> get(component: JComponent, key: Key<T>): T? = component.getClientProperty(key) as T?

  @JvmStatic fun remove(component: JComponent, key: Any) = component.putClientProperty(key, null)
}
