package com.jetbrains.rd.ui.bedsl.util

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.extensions.childControls

object BeUtil {
  /** The ids on the way from [root] down to [control], e.g. "BeGrid/okButton"; empty when it is not under the root. */
  fun getHierarchyId(control: BeControl, root: BeControl): String =
    pathTo(root, control)?.joinToString("/") { it.controlId.value.ifEmpty { it.javaClass.simpleName } } ?: ""

  /**
   * This is a depth-first search that returns the path root first, or null when the control is not
   * in this subtree. The first child whose subtree holds the control wins.
   */
  private fun pathTo(from: BeControl, control: BeControl): List<BeControl>? {
    // Controls are matched by identity, so an equal but distinct control is not matched.
    if (from === control) return listOf(control)
    return from.childControls().firstNotNullOfOrNull { pathTo(it, control) }?.let { listOf(from) + it }
  }
}
