package com.jetbrains.rd.platform.codeWithMe.control

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ui.ExperimentalUI
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.JPopupMenu
import javax.swing.SwingUtilities

/**
 * The circles of the session's users: one per user of the [UserManager] shown, in the list's order, kept in step with
 * the list and with whom the local user follows. A left click follows the user (or stops following), a right click
 * offers the user's actions. The circles are changed on the Swing thread.
 */
class CWMCirclesPane {
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)
  @Volatile private var userManager: UserManager? = null
  private val circles = LinkedHashMap<RdUserModel, IRdUserCircle>()

  val view: JComponent = JPanel(FlowLayout(FlowLayout.CENTER, 2, 0)).apply { isOpaque = false }

  fun show(userManager: UserManager) {
    // Ending the previous show's lifetime drops its subscriptions, so only the current manager's
    // changes reach refresh.
    val lifetime = lifetimes.next().lifetime
    this.userManager = userManager
    userManager.users.advise(lifetime) { refresh() }
    userManager.lead.advise(lifetime) { refresh() }
    userManager.followers.advise(lifetime) { refresh() }
  }

  fun hide() {
    // Ends the subscriptions before clearing; the refresh then finds no manager and removes every
    // circle.
    lifetimes.terminateCurrent()
    userManager = null
    refresh()
  }

  private fun refresh() {
    // Listeners may fire on any thread, so the work is re-posted to the Swing thread.
    if (!SwingUtilities.isEventDispatchThread()) return SwingUtilities.invokeLater(::refresh)
    val manager = userManager
    val users = manager?.users?.toList().orEmpty()
    // Drops the circles of users who left. The remaining circles are reused rather than made
    // again.
    circles.keys.retainAll(users.toSet())
    // Re-adds every circle so the panel follows the list's order.
    view.removeAll()
    for (user in users) {
      // manager is not null here, because users is empty when it is.
      val circle = circles.getOrPut(user) { createCircle(manager!!) }
      circle.update(user)
      // Full sync wins over following when both hold.
      circle.state = when {
        manager!!.isFullSyncWith(user) -> Circle.CircleState.FULL_SYNC
        manager.lead.value == user -> Circle.CircleState.FOLLOWED
        else -> Circle.CircleState.NORMAL
      }
      view.add(circle.view)
    }
    view.revalidate()
    view.repaint()
  }

  private fun createCircle(manager: UserManager): IRdUserCircle {
    // Clicking the followed user stops following or syncing; clicking any other user starts
    // following them.
    val follow = { user: RdUserModel -> if (manager.lead.value == user) manager.stopFollowingOrSync() else manager.startFollowing(user) }
    val showActions = { user: RdUserModel -> showActions(manager, user) }
    val status = { user: RdUserModel -> status(manager, user) }
    return if (ExperimentalUI.isNewUI()) RdNewUiUserCircle(follow, showActions, status) else RdUserCircle(follow, showActions, status)
  }

  private fun status(manager: UserManager, user: RdUserModel): String = when {
    manager.isFullSyncWith(user) -> CodeWithMePlatformBundle.message("cwm.user.circle.full.sync")
    manager.lead.value == user -> CodeWithMePlatformBundle.message("cwm.user.circle.followed")
    user in manager.followers -> CodeWithMePlatformBundle.message("cwm.user.circle.follows.you")
    else -> ""
  }

  private fun showActions(manager: UserManager, user: RdUserModel) {
    // If the user has no circle (they left meanwhile), no menu is shown.
    val invoker = circles[user]?.view ?: return
    val menu = JPopupMenu()
    for (action in manager.createUserActions(user)) {
      val event = AnActionEvent(manager.project, Presentation(action.templatePresentation.text), ACTION_PLACE)
      action.update(event)
      // Hidden actions are left out; disabled ones are shown greyed out.
      if (!event.presentation.isVisible) continue
      menu.add(JMenuItem(event.presentation.text)).apply {
        isEnabled = event.presentation.isEnabled
        addActionListener { action.actionPerformed(event) }
      }
    }
    menu.show(invoker, 0, invoker.height)
  }

  private companion object {
    const val ACTION_PLACE = "CodeWithMeUserCircle"
  }
}
