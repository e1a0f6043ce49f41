package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolwindowMirrorModeTracker
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager

/** The host's tracker: while a session is on, the tool windows mirrored to guests carry the "mirrored" banner. */
class BackendToolwindowMirrorModeTracker(project: Project) : ToolwindowMirrorModeTracker(project) {
  init {
    // The connection is tied to the project, so it ends when the project is disposed.
    project.messageBus.connect(project).subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowShown(toolWindow: ToolWindow) = updateMirroredWindows()
    })
    // Turning the session on or off re-marks every window.
    UserManager.getInstance(project).sessionEnabled.advise(project.lifetime) { updateMirroredWindows() }
  }

  override fun updateMirroredWindows() {
    val sessionEnabled = UserManager.getInstance(project).sessionEnabled.value
    val unattended = UnattendedHostManager.getInstance().isUnattendedMode
    val manager = ToolWindowManager.getInstance(project)
    for (id in manager.toolWindowIds) {
      // A listed id may have no window by now; it is skipped.
      val toolWindow = manager.getToolWindow(id) ?: continue
      // Without a session no window is marked shared, whatever its mode. The mode is asked for the
      // host's own client.
      val shared = sessionEnabled && BackendToolWindowModeProvider.getBackendToolWindowMode(id, ClientId.localId) == ToolWindowExtractorMode.MIRROR
      updateWindowNotification(toolWindow, shared, unattended)
    }
  }
}
