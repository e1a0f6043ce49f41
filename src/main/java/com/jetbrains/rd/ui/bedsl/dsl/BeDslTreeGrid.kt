package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeEmptyText
import com.jetbrains.ide.model.uiautomation.BeTreeConfiguration
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ide.model.RichStringModel
import com.jetbrains.rd.ide.model.RichTextModel
import com.jetbrains.rd.ui.bedsl.extensions.bind
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bedsl.extensions.view
import com.jetbrains.rd.ui.bedsl.util.TreeConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

@Suppress("unused")
fun <T> table(items: List<T>, lifetime: Lifetime, configuration: TreeConfiguration, id: String? = "",
              presentLine: (Lifetime, T, ListNodeProperties) -> List<BeControl>): BeTreeGrid {
  val settings = configuration.settings.copy().apply { showAsList = true }
  val listConfiguration = configuration.copy(settings, configuration.columnElements)
  val grid = tree<T>(null, lifetime, listConfiguration.beConfiguration, id) { lineLifetime: Lifetime, _: T?, item: T?, listProperties, treeProperties ->
    if (item != null) {
      presentLine(lineLifetime, item, listProperties)
    }
    else {
      val list = items as? ViewableList<T> ?: ViewableList<T>().apply { addAll(items) }
      list.bindOneWay(lineLifetime, treeProperties.children)
      mutableListOf()
    }
  }
  val fakeRootChildren = grid.fakeRoot.children
  // select the first enabled line when no line is selected
  if (fakeRootChildren.all { (it as? BeTreeGridLine)?.isSelected?.value == false }) {
    fakeRootChildren.firstOrNull { (it as? BeTreeGridLine)?.enabled?.value == true }?.let {
      (it as? BeTreeGridLine)?.isSelected?.value = true
    }
  }
  setEmptyText(grid, configuration)
  return grid
}

@Suppress("unused")
fun <T> tree(items: List<T>, lifetime: Lifetime, configuration: TreeConfiguration, getChildren: (T) -> List<T>,
             id: String? = "", presentLine: (Lifetime, T, ListNodeProperties, TreeNodeProperties) -> List<BeControl>): BeTreeGrid {
  val itemsViewable = items as? ViewableList<T> ?: ViewableList<T>().apply { addAll(items) }
  return tree(itemsViewable, lifetime, configuration, id, { item ->
    getChildren(item).let { (it as? ViewableList<T>) ?: ViewableList<T>().apply { addAll(it) } }
  }, presentLine)
}

@Suppress("UNCHECKED_CAST")
fun <T> tree(items: ViewableList<T>, lifetime: Lifetime, configuration: TreeConfiguration,
             id: String?, getChildren: (T) -> ViewableList<T>,
             presentLineWithContext: (Lifetime, T, ListNodeProperties, TreeNodeProperties) -> List<BeControl>): BeTreeGrid {
  return tree<T>(null, lifetime, configuration, id) { nodeLt, root: T?, item: T?, listProperties, treeProperties ->
    if (root == item) {
      items.bindOneWay(nodeLt, treeProperties.children)
      emptyList()
    }
    else {
      val children = getChildren(item as T)
      bindOneWay(nodeLt, children, treeProperties.children)
      presentLineWithContext(nodeLt, item, listProperties, TreeNodeProperties(treeProperties.expanded.value))
    }
  }
}

fun <T> ViewableList<T>.bindOneWay(lifetime: Lifetime, secondList: ViewableList<T>) {
  bindOneWay(lifetime, this, secondList)
}

fun <T> bindOneWay(lifetime: Lifetime, firstList: ViewableList<T>, secondList: ViewableList<T>) {
  firstList.view(lifetime) { _, index, element, kind ->
    when (kind) {
      AddRemove.Add -> secondList.add(index, element)
      AddRemove.Remove -> secondList.remove(element)
      else -> Unit
    }
  }
}

private fun <T> tree(root: T?, lifetime: Lifetime, configuration: TreeConfiguration,
                     id: String?, presentLineWithContext: (Lifetime, T?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>): BeTreeGrid {
  return tree(root, lifetime, configuration.beConfiguration, id, presentLineWithContext).also {
    setEmptyText(it, configuration)
  }
}

@Suppress("UNCHECKED_CAST")
private fun <T> tree(root: T?, lifetime: Lifetime, configuration: BeTreeConfiguration,
                     id: String? = "", presentLineWithContext: (Lifetime, T?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>): BeTreeGrid {
  return tree(Property(root), lifetime, BeDslTreeGridTreeClosure4 as (Lifetime, T?) -> T?, configuration, id,
              presentLineWithContext)
}

fun <TRootContext, T> tree(rootContext: IProperty<TRootContext>, lifetime: Lifetime,
                           getRootNode: (Lifetime, TRootContext) -> T?, configuration: BeTreeConfiguration,
                           id: String? = "", presentLineWithContext: (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>): BeTreeGrid {
  val line = BeTreeGridLine(mutableListOf())
  rootContext.view(lifetime) { rootLifetime, currentRootContext ->
    // the root node is built through a node builder bound to the fake root line
    BuildTreeNode(rootLifetime, currentRootContext, getRootNode(rootLifetime, currentRootContext),
                  presentLineWithContext, BeDslTreeGridTreeClosure5x1(line))
  }
  val grid = BeTreeGrid(line, configuration).apply {
    beInit(id)
    validationResult.set(ValidationResult())
  }
  if (configuration.backendContextMenu != null) {
    if (id.isNullOrBlank()) throw AssertionError("")
  }
  return grid
}

private typealias TreeNodeBuilder<TRootContext, T> = (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>

private fun <TRootContext, T> BuildTreeNode(lifetime: Lifetime, rootContext: TRootContext?, model: T?,
                                            presentLineWithContext: TreeNodeBuilder<TRootContext, T>): BeTreeGridLine {
  return BuildTreeNode(lifetime, rootContext, model, presentLineWithContext, BeDslTreeGridBuildTreeNodeClosure3)
}

fun <TRootContext, T> BuildTreeNode(lifetime: Lifetime, rootContext: TRootContext?, model: T?,
                                    presentLineWithContext: (Lifetime, TRootContext?, T?, ListNodeProperties, TreeNodePropertiesWithChildren<T>) -> List<BeControl>,
                                    nodeBuilder: (List<BeControl>) -> BeTreeGridLine): BeTreeGridLine {
  val listNodeProperties = ListNodeProperties()
  val treeNodeProperties = TreeNodePropertiesWithChildren<T>()
  val lineChildren = presentLineWithContext(lifetime, rootContext, model, listNodeProperties, treeNodeProperties)
  lineChildren.flatMap { it.descendantsOfType(BeControlWithValidation::class.java).asIterable() }
    .forEach { it.handledByParent.value = true }
  val node = nodeBuilder(lineChildren)
  node.beInit(listNodeProperties.id.value)
  bindListProperties(lifetime, listNodeProperties, node)
  bindTreeProperties(lifetime, rootContext, presentLineWithContext, treeNodeProperties, node)

  return node
}

private fun <TRootContext, T> bindTreeProperties(lifetime: Lifetime, rootContext: TRootContext?,
                                                 presentLineWithContext: TreeNodeBuilder<TRootContext, T>,
                                                 treeNodeProperties: TreeNodePropertiesWithChildren<T>,
                                                 node: BeTreeGridLine) {
  treeNodeProperties.expanded.bind(lifetime, node.isExpanded)
  subscribeChildren(lifetime, rootContext, treeNodeProperties.children, presentLineWithContext, node.children)
}

private fun <TRootContext, T> subscribeChildren(lifetime: Lifetime, rootContext: TRootContext?,
                                                children: ViewableList<T>, presentLineWithContext: TreeNodeBuilder<TRootContext, T>,
                                                nodeChildren: IMutableViewableList<BeControl>) {
  children.view(lifetime) { childLifetime, index, child, kind ->
    when (kind) {
      AddRemove.Add -> nodeChildren.add(index, BuildTreeNode(childLifetime!!, rootContext, child, presentLineWithContext))
      AddRemove.Remove -> nodeChildren.removeAt(index)
      else -> Unit
    }
  }
}

private fun bindListProperties(lifetime: Lifetime, listNodeProperties: ListNodeProperties, node: BeTreeGridLine) {
  listNodeProperties.selected.bind(lifetime, node.isSelected)
  node.signal.advise(lifetime) {
    listNodeProperties.signal.fire(true)
  }
}

private fun setEmptyText(grid: BeTreeGrid, configuration: TreeConfiguration) {
  val emptyText = configuration.settings.emptyText ?: return
  grid.emptyText.set(BeEmptyText(RichTextModel(listOf(RichStringModel(emptyText)))))
}
