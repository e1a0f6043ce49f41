// Stand-in for the IDE's window manager: one frame per open project, with the main toolbar showing the plug-in's actions.
package com.intellij.openapi.wm

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.ProjectFrameHelper
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import java.awt.BorderLayout
import java.util.concurrent.ConcurrentHashMap
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import javax.swing.SwingUtilities

/** A project's frame. */
interface IdeFrame {
  val project: Project?
  val component: JComponent
}

class IdeFrameImpl(override val project: Project) : JFrame(project.name), IdeFrame {
  override val component: JComponent get() = rootPane

  init {
    defaultCloseOperation = DISPOSE_ON_CLOSE
    val actions = ActionManager.getInstance().let { manager -> manager.getActionIds().mapNotNull { manager.getAction(it) } }
    val toolbar = ActionToolbarImpl(ActionPlaces.MAIN_TOOLBAR, actions)
    toolbar.border = BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color(0xEBECF0))
    contentPane.add(JPanel(BorderLayout()).apply {
      add(toolbar, BorderLayout.WEST)
      ProjectFrameHelper.getFrameHelper(project)?.let { add(it.northPanel, BorderLayout.EAST) }
    }, BorderLayout.NORTH)
    contentPane.add(JLabel(project.basePath, SwingConstants.CENTER), BorderLayout.CENTER)
    setSize(800, 500)
    setLocation(0, 0)
  }
}

class WindowManager private constructor() {
  private val frames = ConcurrentHashMap<Project, IdeFrameImpl>()

  fun getFrame(project: Project?): JFrame? = project?.let { frames[it] }

  fun getIdeFrame(project: Project?): IdeFrame? = project?.let { frames[it] }

  private val statusBars = ConcurrentHashMap<Project, IdeStatusBarImpl>()

  /** The project's status bar (its widgets show the host's selected editor); it goes with the project. */
  fun getStatusBar(project: Project?): StatusBar? = project?.let { p ->
    statusBars.computeIfAbsent(p) { IdeStatusBarImpl { FileEditorManager.getInstance(p).selectedEditor }.also { Disposer.register(p) { statusBars.remove(p) } } }
  }

  /** Opens the project's frame (on the event thread); it closes with the project. */
  fun allocateFrame(project: Project): JFrame {
    frames[project]?.let { return it }
    var frame: IdeFrameImpl? = null
    val open = Runnable {
      frame = IdeFrameImpl(project).also { frames[project] = it; it.isVisible = true }
    }
    if (SwingUtilities.isEventDispatchThread()) open.run() else SwingUtilities.invokeAndWait(open)
    Disposer.register(project) {
      frames.remove(project)
      SwingUtilities.invokeLater { frame?.dispose() }
    }
    return frame!!
  }

  companion object {
    private val instance = WindowManager()

    @JvmStatic fun getInstance(): WindowManager = instance
  }
}
