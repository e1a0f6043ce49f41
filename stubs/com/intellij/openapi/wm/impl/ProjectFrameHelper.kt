// Stand-in for the IDE's project frame helper: one per open project, its top holding the components of the plug-in's
// ideRootPaneNorthExtension registrations. The panels are built without a display too; on one, the project's window
// (WindowManager) shows them. They go with the project.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeRootPaneNorthExtension
import com.intellij.util.ui.EdtInvocationManager
import java.awt.FlowLayout
import javax.swing.JPanel
import java.util.concurrent.ConcurrentHashMap

class ProjectFrameHelper private constructor(val project: Project) {
  val northPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 4))

  init {
    for (registration in project.application.plugin.extensions("ideRootPaneNorthExtension")) {
      val extensionClass = Class.forName(registration.getValue("implementation"))
      val extension = project.application.createInstance(extensionClass) as IdeRootPaneNorthExtension
      extension.createComponent(project, false)?.let { northPanel.add(it) }
    }
  }

  companion object {
    private val frames = ConcurrentHashMap<Project, ProjectFrameHelper>()

    @JvmStatic fun getFrameHelper(project: Project): ProjectFrameHelper? = frames[project]

    /** Opens the project's frame; the IDE does so before the project's startup activities run. */
    @JvmStatic fun open(project: Project) = EdtInvocationManager.getInstance().invokeAndWait {
      val helper = ProjectFrameHelper(project)
      frames[project] = helper
      Disposer.register(project) { frames.remove(project) }
    }
  }
}
