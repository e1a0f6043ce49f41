package com.jetbrains.rdserver.status

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarListener
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.jetbrains.rdserver.fileEditors.GuestFileEditorManager

/** The status bar's widgets show the guest's selected editor. */
internal class BackendStatusBarHostClosure1x1(private val editorManager: GuestFileEditorManager) : () -> FileEditor? {
  override fun invoke(): FileEditor? = editorManager.selectedEditor
}

/** When the guest's session ends, the status bar goes back to its own editor. */
internal class BackendStatusBarHostClosure1x2(private val statusBar: IdeStatusBarImpl) : () -> Unit {
  override fun invoke() = statusBar.setEditorProvider(null)
}

/** The status bar's widgets as they come, change and go, in the guest's model. */
internal class BackendStatusBarHostListenerClosure1x1(private val host: BackendStatusBarHost, private val statusBar: StatusBar) : StatusBarListener {
  override fun widgetAdded(widget: StatusBarWidget, anchor: String?) {
    // A widget with no component, or one that has no protocol model, is not added.
    val component = host.getWidgetComponent(widget, statusBar) ?: return
    // A widget with no anchor gets the default anchor.
    val model = host.toProtocol(widget, anchor ?: StatusBar.Anchors.DEFAULT_ANCHOR, component) ?: return
    // Keyed by widget id, so adding the same widget again replaces its entry.
    host.statusBarModel.id2Widgets[widget.ID()] = model
  }

  override fun widgetUpdated(id: String) {
    // An update for a widget the bar no longer has is dropped.
    val widget = statusBar.getWidget(id) ?: return
    host.updateWidget(id, widget)
  }

  override fun widgetRemoved(id: String) {
    host.statusBarModel.id2Widgets.remove(id)
  }
}
