// Stand-in for the IDE's extension point ideRootPaneNorthExtension: a component a plug-in puts at the top of each
// project frame.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import javax.swing.JComponent

interface IdeRootPaneNorthExtension {
  fun createComponent(project: Project, isDocked: Boolean): JComponent?
}
