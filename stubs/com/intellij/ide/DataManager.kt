// Stand-in for the IDE's data manager: the data context of a component (the component itself, the project of its frame).
package com.intellij.ide

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.wm.IdeFrame
import java.awt.Component
import javax.swing.SwingUtilities

class DataManager private constructor() {
  /**
   * Other keys give null, unlike the IDE's data providers.
   */
  fun getDataContext(component: Component?): DataContext = DataContext { dataId ->
    when (dataId) {
      PlatformCoreDataKeys.CONTEXT_COMPONENT.name -> component
      CommonDataKeys.PROJECT.name -> component?.let { SwingUtilities.getWindowAncestor(it) as? IdeFrame }?.project
      else -> null
    }
  }

  companion object {
    private val instance = DataManager()

    @JvmStatic fun getInstance(): DataManager = instance
  }
}
