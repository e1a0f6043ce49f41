// Stand-in for the IDE's JediTerm-based terminal widget: a Swing panel living until its parent is disposed; the
// TerminalWidget API wraps it.
package com.intellij.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.terminal.ui.TerminalWidget
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.plugins.terminal.JBTerminalSystemSettingsProvider

open class JBTerminalWidget(val project: Project, val settingsProvider: JBTerminalSystemSettingsProvider, parent: Disposable) :
  JPanel(BorderLayout()), Disposable {
  private class Wrapper(val widget: JBTerminalWidget) : TerminalWidget {
    override val component: JComponent get() = widget.getComponent()
  }

  private val wrapper = Wrapper(this)

  init {
    Disposer.register(parent, this)
  }

  open fun getComponent(): JComponent = this

  fun asNewWidget(): TerminalWidget = wrapper

  /**
   * Does nothing here, while the IDE's widget closes its terminal session when disposed.
   */
  override fun dispose() {}

  companion object {
    /** The JediTerm widget a TerminalWidget wraps, if it wraps one. */
    @JvmStatic fun asJediTermWidget(widget: TerminalWidget): JBTerminalWidget? = (widget as? Wrapper)?.widget
  }
}
