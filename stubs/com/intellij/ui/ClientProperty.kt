// Stand-in for the IDE's ClientProperty: puts a client property on a Swing component.
package com.intellij.ui

import javax.swing.JComponent

object ClientProperty {
  @JvmStatic fun put(component: JComponent, key: Any, value: Any?) = component.putClientProperty(key, value)
}
