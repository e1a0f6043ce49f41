// Stand-in for the IDE's EDT invocation manager: how code reaches the Swing event thread; replaceable process-wide.
package com.intellij.util.ui

import javax.swing.SwingUtilities

open class EdtInvocationManager {
  open fun isEventDispatchThread(): Boolean = SwingUtilities.isEventDispatchThread()

  open fun invokeLater(task: Runnable) = SwingUtilities.invokeLater(task)

  open fun invokeAndWait(task: Runnable) {
    if (isEventDispatchThread()) task.run() else SwingUtilities.invokeAndWait(task)
  }

  companion object {
    @Volatile private var instance = EdtInvocationManager()

    @JvmStatic fun getInstance(): EdtInvocationManager = instance

    @JvmStatic fun setEdtInvocationManager(manager: EdtInvocationManager): EdtInvocationManager =
      instance.also { instance = manager }
  }
}
