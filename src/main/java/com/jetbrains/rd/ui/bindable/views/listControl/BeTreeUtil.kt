package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

/** The control id of the BeTree that actions run on. */
val BE_CONTROL_ID: DataKey<String> = DataKey.create("BeControlId")

/** The lines selected in the BeTree that actions run on. */
val BE_SELECTED_LINES: DataKey<List<BeTreeGridLine>> = DataKey.create("BeSelectedLines")

/** The line a tree node shows. */
fun DefaultMutableTreeNode.line(): BeTreeGridLine = userObject as BeTreeGridLine

/** Calls [busy] with the progress state now and on each change, while the lifetime lives. */
fun bindProgress(lifetime: Lifetime, progress: IPropertyView<Boolean>, busy: (Boolean) -> Unit) {
  progress.advise(lifetime, busy)
}

/** A tree's data for the actions run on it: its control id and its selected lines. */
fun treeGetData(tree: JTree, controlId: String, dataId: String, logger: Logger): Any? = when {
  // `is` compares the key's name with the id asked for.
  BE_CONTROL_ID.`is`(dataId) -> controlId
  // selectionPaths is null when nothing is selected, which gives an empty list. Nodes without a
  // line are logged and left out.
  BE_SELECTED_LINES.`is`(dataId) -> tree.selectionPaths.orEmpty().mapNotNull { path ->
    val line = (path.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? BeTreeGridLine
    if (line == null) logger.warn("Selected node without a line in $controlId: $path")
    line
  }
  else -> null
}
