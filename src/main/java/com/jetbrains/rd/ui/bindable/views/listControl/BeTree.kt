package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.tree.TreePathBackgroundSupplier
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.ui.bindable.views.listControl.utils.getDeepestRendererComponentByEvent
import com.jetbrains.rd.ui.bindable.views.listControl.utils.pathToRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText

import java.awt.Color
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

class BeTree(lifetime: Lifetime, treeModel: DefaultTreeModel, val showAsList: Boolean, private val viewModel: BeTreeGrid) : Tree(treeModel), DataProvider, TreePathBackgroundSupplier {
    private val logger = Logger.getInstance(BeTree::class.java)

    init {
        if (showAsList) {
            border = JBEmptyBorder(0)

            // A tree shown as a list drops its Enter key binding from the UI input maps
            val vkEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)
            SwingUtilities.getUIInputMap(this, JComponent.WHEN_IN_FOCUSED_WINDOW)?.remove(vkEnter)
            SwingUtilities.getUIInputMap(this, JComponent.WHEN_FOCUSED)?.remove(vkEnter)
        } else {
            border = JBEmptyBorder(0, 4, 0, 0)
        }

        bindProgress(lifetime, viewModel.progress) { paintBusy = it }
        bindToBeEmptyText(emptyText, lifetime, viewModel.emptyText)
    }

    override fun getData(dataId: String): Any? {
        if (LangDataKeys.NO_NEW_ACTION.`is`(dataId)) return true
        return treeGetData(this, viewModel.controlId.value, dataId, logger)
    }

    override fun getPathBackground(path: TreePath, row: Int): Color? {
        val node = path.lastPathComponent as? DefaultMutableTreeNode ?: return super.getPathBackground(path, row)
        val control = node.line().descendantsOfType(BeStyleControl::class.java).firstOrNull() ?: return super.getPathBackground(path, row)
        val color = control.backgroundColor.value ?: return super.getPathBackground(path, row)
        return color.color?.toColor() ?: super.getPathBackground(path, row)
    }


    override fun shouldShowBusyIconIfNeeded(): Boolean = true

    private fun getRendererComponentToolTip(e: MouseEvent): String? {
        val point = e.point
        val path = getPathForLocation(point.x, point.y) ?: return null
        val rowBounds = getPathBounds(path) ?: return null
        val row = getRowForPath(path)
        if (row == -1) return null
        val cellRenderer = cellRenderer ?: return null
        val node = path.lastPathComponent
        val renderer = cellRenderer.getTreeCellRendererComponent(this, node, isRowSelected(row), super.isExpanded(row), model.isLeaf(node), row, true)

        if (renderer !is JComponent) return null

        val deepestComponent = getDeepestRendererComponentByEvent(this, renderer, rowBounds, e)
            ?: return null

        return deepestComponent.pathToRoot(this).mapNotNull(BeTreeGetRendererComponentToolTipClosure).firstOrNull()
    }

    override fun getToolTipText(e: MouseEvent?): String? {
        if (e == null) return toolTipText
        return getRendererComponentToolTip(e) ?: toolTipText
    }
}
