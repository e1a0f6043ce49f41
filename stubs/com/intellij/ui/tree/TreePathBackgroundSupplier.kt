// Stand-in for the IDE's TreePathBackgroundSupplier: a tree that gives each row's background by its path.
package com.intellij.ui.tree

import java.awt.Color
import javax.swing.tree.TreePath

interface TreePathBackgroundSupplier {
  fun getPathBackground(path: TreePath, row: Int): Color?
}
