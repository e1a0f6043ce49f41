// Stand-in for the IDE's toolbar implementation: one button per action (or the action's own component), each action
// updated twice a second on the thread it asks for.
package com.intellij.openapi.actionSystem.impl

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.AppExecutorUtil
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.Timer

class ActionToolbarImpl(private val place: String, actions: List<AnAction>) : JPanel(FlowLayout(FlowLayout.LEFT, 2, 2)), ActionToolbar {
  private val entries: List<Pair<AnAction, Presentation>> = actions.map { action ->
    action to Presentation().apply { copyFrom(action.templatePresentation) }
  }
  private val timer = Timer(500) { updateActionsImmediately() }

  init {
    for ((action, presentation) in entries) {
      val component = if (action is CustomComponentAction) {
        action.createCustomComponent(presentation, place).also { presentation.putClientProperty(CustomComponentAction.COMPONENT_KEY, it) }
      } else {
        ActionButton(action, presentation, place, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
      }
      add(component)
    }
  }

  override val component: JComponent get() = this

  override fun updateActionsImmediately() {
    val dataContext = DataManager.getInstance().getDataContext(this)
    for ((action, presentation) in entries) {
      val event = AnActionEvent(CommonDataKeys.PROJECT.getData(dataContext), presentation, place, dataContext)
      val update = Runnable {
        try {
          action.update(event)
        } catch (e: Exception) {
          Logger.getInstance(ActionToolbarImpl::class.java).error("Update of ${action.javaClass.name} failed", e)
        }
      }
      // BGT updates run on a pooled thread without a read action here, unlike the IDE, which holds
      // one during them.
      if (action.getActionUpdateThread() == ActionUpdateThread.BGT) AppExecutorUtil.getAppScheduledExecutorService().execute(update)
      else update.run()
    }
  }

  override fun addNotify() {
    super.addNotify()
    updateActionsImmediately()
    timer.start()
  }

  override fun removeNotify() {
    timer.stop()
    super.removeNotify()
  }
}
