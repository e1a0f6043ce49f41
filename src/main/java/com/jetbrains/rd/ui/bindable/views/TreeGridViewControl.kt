package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.BeTree
import com.jetbrains.rd.ui.bindable.views.listControl.line
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import com.jetbrains.rd.ui.bindable.views.utils.bindDefaultProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IViewableList
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

/** A tree grid as a tree (or a list) of its lines, each row painting its line's controls; it follows the model. */
class TreeGridViewControl(private val project: Project) : ViewBinder<BeTreeGrid> {
  override fun bind(viewModel: BeTreeGrid, lifetime: Lifetime): JComponent {
    // The root node holds the model's fakeRoot, whose children are the top lines; the root itself
    // is hidden below.
    val root = DefaultMutableTreeNode(viewModel.fakeRoot)
    val model = DefaultTreeModel(root)
    // This is read once here; the tree is built for the value at bind time.
    val showAsList = viewModel.configuration.showAsList
    val tree = BeTree(lifetime, model, showAsList, viewModel)
    tree.isRootVisible = false
    // Shown as a list, lines get no expand handles.
    tree.showsRootHandles = !showAsList
    tree.cellRenderer = RdCellRenderer(project, false, listOf(BeAlignment.Left))
    // One renderer cache serves the whole tree, so each model class's renderer is looked up once.
    bindChildren(lifetime, tree, model, root, RdRendererCache(project))
    // This runs after the children are bound, so the top lines are there to show when the hidden
    // root is expanded.
    tree.expandPath(TreePath(root))
    val view = JScrollPane(tree)
    bindDefaultProperties(viewModel, lifetime, view)
    return view
  }

  private fun bindChildren(lifetime: Lifetime, tree: BeTree, model: DefaultTreeModel, node: DefaultMutableTreeNode,
                           cache: RdRendererCache) {
    // Index i holds the lifetime of the node's child i, kept in step with the model's list.
    val childLifetimes = ArrayList<LifetimeDefinition>()
    fun add(index: Int, line: BeTreeGridLine) {
      val child = DefaultMutableTreeNode(line)
      // Nested in the parent's lifetime, so removing a line also ends the handlers of every line
      // under it.
      val childLifetime = lifetime.createNested().also { childLifetimes.add(index, it) }
      // The node goes into the model before its cells and children are bound, so nodeChanged and
      // the nested inserts find it there.
      model.insertNodeInto(child, node, index)
      // A cell whose class has no renderer is not watched; the cache logs it once.
      line.cells.forEach { cache.getByKey(it, project)?.addUpdate(it, childLifetime) { model.nodeChanged(child) } }
      bindChildren(childLifetime, tree, model, child, cache)
      // advise delivers the current state too. Children are bound first, so an expanded line opens
      // onto them.
      line.isExpanded.advise(childLifetime) {
        val path = TreePath(child.path)
        if (it) tree.expandPath(path) else tree.collapsePath(path)
      }
    }
    fun remove(index: Int) {
      // The lifetime ends before the node leaves the model, so no handler updates a removed node.
      childLifetimes.removeAt(index).terminate()
      model.removeNodeFromParent(node.getChildAt(index) as DefaultMutableTreeNode)
    }
    // An Update is a remove followed by an add at the same index.
    node.line().children.advise(lifetime) { event ->
      when (event) {
        is IViewableList.Event.Add -> add(event.index, event.newValue as BeTreeGridLine)
        is IViewableList.Event.Update -> { remove(event.index); add(event.index, event.newValue as BeTreeGridLine) }
        is IViewableList.Event.Remove -> remove(event.index)
      }
    }
  }
}
