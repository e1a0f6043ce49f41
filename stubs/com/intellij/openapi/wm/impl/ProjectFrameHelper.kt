// Stand-in for the IDE's project frame: one per open project, its top holding the components of the plug-in's
// ideRootPaneNorthExtension registrations. The panels are built without a display too; the window is shown only on
// one. The frame closes with its project.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeRootPaneNorthExtension
import com.intellij.util.ui.EdtInvocationManager
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import java.util.concurrent.ConcurrentHashMap

class ProjectFrameHelper private constructor(val project: Project) {
  val northPanel = JPanel(FlowLayout(FlowLayout.RIGHT, 8, 4))
  val rootPane: JComponent = JPanel(BorderLayout()).apply {
    add(northPanel, BorderLayout.NORTH)
    add(JLabel(project.basePath, SwingConstants.CENTER), BorderLayout.CENTER)
  }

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
      val window = if (GraphicsEnvironment.isHeadless()) null else JFrame(project.name).apply {
        contentPane = helper.rootPane
        setSize(640, 360)
        isVisible = true
      }
      Disposer.register(project) {
        frames.remove(project)
        window?.let { SwingUtilities.invokeLater(it::dispose) }
      }
    }
  }
}
