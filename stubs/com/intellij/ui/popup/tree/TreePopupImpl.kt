// Stand-in for the IDE's TreePopupImpl: a popup showing a tree step (here the step's title as the tree's root).
package com.intellij.ui.popup.tree

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.TreePopupStep
import com.intellij.ui.popup.WizardPopup
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

class TreePopupImpl(project: Project?, parent: JBPopup?, step: TreePopupStep<Any>, parentValue: Any?)
  : WizardPopup(project, parent as? WizardPopup, step) {
  override val content: JComponent = JTree(DefaultMutableTreeNode(step.title))
}
