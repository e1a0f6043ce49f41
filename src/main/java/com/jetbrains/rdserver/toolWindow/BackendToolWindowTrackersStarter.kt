package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.jetbrains.rd.platform.codeWithMe.toolWindow.ToolwindowMirrorModeTracker

/** Starts the project's tool-window banner trackers when the project opens. */
class BackendToolWindowTrackersStarter : ProjectActivity {
  override suspend fun execute(project: Project) {
    // Getting each service creates it, so both trackers start listening as soon as the project
    // opens.
    project.service<ToolwindowMirrorModeTracker>()
    project.service<BackendToolwindowUnsupportedNotificationTracker>()
  }
}
