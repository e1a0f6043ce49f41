// Stand-in for the IDE's status bar: widgets by id, each at an anchor, with listeners told of added, updated and
// removed widgets.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.util.Consumer
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent

interface StatusBar {
  val allWidgets: Collection<StatusBarWidget>?

  fun getWidget(id: String): StatusBarWidget?

  fun getWidgetAnchor(id: String): String?

  fun addWidget(widget: StatusBarWidget, anchor: String, parentDisposable: Disposable)

  fun removeWidget(id: String)

  /** The widget's presentation changed: its component repaints and the listeners hear of it. */
  fun updateWidget(id: String)

  fun addListener(listener: StatusBarListener, parentDisposable: Disposable)

  object Anchors {
    const val DEFAULT_ANCHOR = "__AUTODETECT__"
  }
}

interface StatusBarListener {
  fun widgetAdded(widget: StatusBarWidget, anchor: String?) {}

  fun widgetUpdated(id: String) {}

  fun widgetRemoved(id: String) {}
}

interface StatusBarWidget : Disposable {
  fun ID(): String

  /** What the status bar draws for the widget (the IDE's may be null: here a presentation of nothing). */
  val presentation: WidgetPresentation get() = object : WidgetPresentation {}

  fun install(statusBar: StatusBar) {}

  override fun dispose() {}

  interface WidgetPresentation {
    val tooltipText: String? get() = null
    val shortcutText: String? get() = null
    val clickConsumer: Consumer<MouseEvent>? get() = null
  }

  interface TextPresentation : WidgetPresentation {
    val text: String
    val alignment: Float
  }

  interface IconPresentation : WidgetPresentation {
    val icon: Icon?
  }

  interface MultipleTextValuesPresentation : WidgetPresentation {
    val selectedValue: String?
    val icon: Icon? get() = null
  }
}

/** A widget that draws itself. */
interface CustomStatusBarWidget : StatusBarWidget {
  val component: JComponent
}
