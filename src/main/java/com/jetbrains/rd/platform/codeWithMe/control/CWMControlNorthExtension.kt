package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeRootPaneNorthExtension
import javax.swing.JComponent

/** Puts the participants widget at the top of each project frame: a [CWMControl] on the project while it is open. */
class CWMControlNorthExtension : IdeRootPaneNorthExtension {
  override fun createComponent(project: Project, isDocked: Boolean): JComponent {
    val control = CWMControl()
    control.updateProject(project)
    // When the project closes, the control is detached from it and no longer refers to the
    // disposed project.
    Disposer.register(project) { control.updateProject(null) }
    return control.view
  }
}
