// Stand-in for the IDE's UIUtil: theme colours the plug-in uses (the IDE's light theme values).
package com.intellij.util.ui

import com.intellij.openapi.util.Key
import com.intellij.util.containers.JBIterable
import java.awt.Color
import java.awt.Component
import java.awt.Container
import javax.swing.JComponent

object UIUtil {
  @JvmStatic fun <T> putClientProperty(component: JComponent, key: Key<T>, value: T?) = component.putClientProperty(key, value)

  /** The event's modifiers, old and extended, in one mask. */
  @JvmStatic fun getAllModifiers(event: java.awt.event.InputEvent): Int = event.modifiers or event.modifiersEx

  /** The colour of hints and context help under a control. */
  @JvmStatic fun getContextHelpForeground(): Color = Color(0x818594)

  /** The component and everything inside it, depth first. */
  @JvmStatic fun uiTraverser(root: Component?): JBIterable<Component> = JBIterable.from(sequence {
    val stack = ArrayDeque(listOfNotNull(root))
    while (stack.isNotEmpty()) {
      val component = stack.removeLast()
      yield(component)
      if (component is Container) component.components.reversed().forEach { stack.addLast(it) }
    }
  })
  /** A list row's background: white, or the selection colour (paler when the list has no focus). */
  @JvmStatic fun getListBackground(isSelected: Boolean, hasFocus: Boolean): Color =
    if (!isSelected) Color.WHITE else if (hasFocus) Color(0xD5E1FF) else Color(0xDFE1E5)

  /** Lets code that asks whether [component] is showing take it as shown (e.g. while a guest sees it) or not. */
  @JvmStatic fun markAsShowing(component: JComponent, value: Boolean) = component.putClientProperty("MARK_AS_SHOWING", if (value) true else null)
}
