// Stand-in for the rd Swing bridge: a component's visibility as a reactive property.
package com.jetbrains.rd.swing

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.ISource
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent

/** Advising it handles the current visibility, then each change, while the lifetime lives. */
fun JComponent.visibleProperty(): IPropertyView<Boolean> = object : IPropertyView<Boolean> {
  override val value: Boolean get() = isVisible

  override val change: ISource<Boolean> = object : ISource<Boolean> {
    override fun advise(lifetime: Lifetime, handler: (Boolean) -> Unit) {
      if (!lifetime.isAlive) return
      val listener = object : ComponentAdapter() {
        override fun componentShown(e: ComponentEvent) = handler(true)
        override fun componentHidden(e: ComponentEvent) = handler(false)
      }
      addComponentListener(listener)
      lifetime.onTermination { removeComponentListener(listener) }
    }
  }

  override fun advise(lifetime: Lifetime, handler: (Boolean) -> Unit) {
    if (!lifetime.isAlive) return
    handler(isVisible)
    change.advise(lifetime, handler)
  }
}
