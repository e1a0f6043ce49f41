// Stand-in for the IDE's status bar component: a panel of widget components (custom widgets' own, a label for the
// others), left of the editor's widgets; a click on a label goes to its presentation's click consumer.
package com.intellij.openapi.wm.impl.status

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarListener
import com.intellij.openapi.wm.StatusBarWidget
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class IdeStatusBarImpl(private val defaultEditorProvider: () -> FileEditor? = { null }) : JPanel(FlowLayout(FlowLayout.RIGHT, 8, 2)), StatusBar {
  private class Entry(val widget: StatusBarWidget, val anchor: String, val component: JComponent)

  private val widgets = LinkedHashMap<String, Entry>()
  private val listeners = CopyOnWriteArrayList<StatusBarListener>()
  private var editorProvider: () -> FileEditor? = defaultEditorProvider

  /** The editor whose state the widgets show. */
  val currentEditor: FileEditor? get() = editorProvider()

  /** Null brings back the status bar's own provider. */
  fun setEditorProvider(provider: (() -> FileEditor?)?) {
    editorProvider = provider ?: defaultEditorProvider
  }

  fun getWidgetComponent(id: String): JComponent? = widgets[id]?.component

  override val allWidgets: Collection<StatusBarWidget> get() = widgets.values.map { it.widget }

  override fun getWidget(id: String): StatusBarWidget? = widgets[id]?.widget

  override fun getWidgetAnchor(id: String): String? = widgets[id]?.anchor

  override fun addWidget(widget: StatusBarWidget, anchor: String, parentDisposable: Disposable) {
    val component = (widget as? CustomStatusBarWidget)?.component ?: JLabel().also { label ->
      label.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          widget.presentation.clickConsumer?.consume(e)
        }
      })
    }
    widgets[widget.ID()] = Entry(widget, anchor, component)
    add(component)
    widget.install(this)
    repaintLabel(widget.ID())
    Disposer.register(parentDisposable) { removeWidget(widget.ID()) }
    listeners.forEach { it.widgetAdded(widget, anchor) }
  }

  override fun removeWidget(id: String) {
    val entry = widgets.remove(id) ?: return
    remove(entry.component)
    Disposer.dispose(entry.widget)
    listeners.forEach { it.widgetRemoved(id) }
  }

  override fun updateWidget(id: String) {
    if (id !in widgets) return
    repaintLabel(id)
    listeners.forEach { it.widgetUpdated(id) }
  }

  private fun repaintLabel(id: String) {
    val entry = widgets[id] ?: return
    val label = entry.component as? JLabel ?: return
    when (val presentation = entry.widget.presentation) {
      is StatusBarWidget.TextPresentation -> label.text = presentation.text
      is StatusBarWidget.MultipleTextValuesPresentation -> { label.text = presentation.selectedValue; label.icon = presentation.icon }
      is StatusBarWidget.IconPresentation -> label.icon = presentation.icon
    }
    label.toolTipText = entry.widget.presentation.tooltipText
  }

  override fun addListener(listener: StatusBarListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }
}
