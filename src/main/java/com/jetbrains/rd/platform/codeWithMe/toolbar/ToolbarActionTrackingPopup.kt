package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.Point
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener
import javax.swing.JComponent
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

/**
 * The session popup of a toolbar button: the session's users, each a submenu of the actions the UserManager makes for
 * them. Once assigned to the button's presentation it shows at the given point of the presentation's current component
 * and closes when that component leaves the screen. Headless, the menu is built but not shown.
 */
class ToolbarActionTrackingPopup : Disposable {
  private var presentation: Presentation? = null
  /**
   * By default the popup opens just below the component's left edge.
   */
  private var pointProvider: (Component) -> Point = { Point(0, it.height) }
  private val listenersBeforeShowing = ArrayList<PopupMenuListener>()
  private var anchor: Component? = null
  /**
   * Only a change in showing state matters. Moves and resizes keep the popup open.
   */
  private val anchorListener = HierarchyListener { e ->
    if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L && !e.component.isShowing) hide()
  }

  /** The menu of the last show, while it is not hidden. */
  var menu: JPopupMenu? = null
    private set

  fun assignTo(presentation: Presentation, pointProvider: (Component) -> Point) {
    this.presentation = presentation
    this.pointProvider = pointProvider
  }

  /** Listeners for the next show only. */
  fun addListenerBeforeShowing(listener: PopupMenuListener) {
    listenersBeforeShowing += listener
  }

  fun show(dataContext: DataContext, component: JComponent) {
    // Without a project nothing happens, and a menu already shown stays open.
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    // Only one menu shows at a time. The previous one is hidden and its anchor is untracked.
    hide()
    val menu = createMenu(project, dataContext)
    listenersBeforeShowing.forEach { menu.addPopupMenuListener(it) }
    // The listeners are cleared even when the menu is not shown below, so they never carry over to
    // a later show.
    listenersBeforeShowing.clear()
    this.menu = menu
    // In headless mode the menu is kept in the menu field but never shown or tracked.
    if (GraphicsEnvironment.isHeadless()) return
    // The presentation's component is used when it is on screen. Otherwise the passed component is
    // the anchor.
    val anchor = (presentation?.getClientProperty(CustomComponentAction.COMPONENT_KEY) as? JComponent)?.takeIf { it.isShowing } ?: component
    // When neither is on screen, the menu field stays set but nothing is shown or tracked.
    if (!anchor.isShowing) return
    this.anchor = anchor.also { it.addHierarchyListener(anchorListener) }
    val point = pointProvider(anchor)
    menu.show(anchor, point.x, point.y)
  }

  private fun createMenu(project: Project, dataContext: DataContext): JPopupMenu {
    val userManager = UserManager.getInstance(project)
    val users = userManager.users.toList()
    val menu = JPopupMenu()
    menu.add(JMenuItem(
      if (users.isEmpty()) CodeWithMePlatformBundle.message("cwm.popup.no.guests")
      else CodeWithMePlatformBundle.message("cwm.popup.guests", users.size)
    ).apply { isEnabled = false })
    // At most MAX_ROWS_COUNT users get a submenu. The rest are only counted in the disabled line
    // below.
    for (user in users.take(CWMShowPopupAction.MAX_ROWS_COUNT)) {
      // Here the raw name is used, not CodeWithMeUsersGroup.getName, so a blank name gives an
      // empty submenu title.
      val userMenu = JMenu(user.name)
      for (action in userManager.createUserActions(user)) {
        userMenu.add(JMenuItem(action.templatePresentation.text).apply {
          addActionListener { perform(action, project, dataContext) }
        })
      }
      menu.add(userMenu)
    }
    if (users.size > CWMShowPopupAction.MAX_ROWS_COUNT) {
      menu.add(JMenuItem(CodeWithMePlatformBundle.message("cwm.popup.more.guests", users.size - CWMShowPopupAction.MAX_ROWS_COUNT))
                 .apply { isEnabled = false })
    }
    menu.addPopupMenuListener(object : PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {}
      // Closing only stops tracking. The menu field keeps the closed menu until hide or the next
      // show.
      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) = untrack()
      override fun popupMenuCanceled(e: PopupMenuEvent) {}
    })
    return menu
  }

  private fun perform(action: AnAction, project: Project, dataContext: DataContext) {
    // Updating a fresh copy leaves the action's template presentation untouched.
    val event = AnActionEvent(project, Presentation().apply { copyFrom(action.templatePresentation) }, ActionPlaces.POPUP, dataContext)
    action.update(event)
    // An action that its update disables does nothing.
    if (event.presentation.isEnabled) action.actionPerformed(event)
  }

  private fun untrack() {
    anchor?.removeHierarchyListener(anchorListener)
    anchor = null
  }

  fun hide() {
    val shown = menu ?: return
    // The field is cleared before hiding, so the hide that the anchor listener or the close
    // listener triggers returns at once. Calling untrack twice does no harm.
    menu = null
    shown.isVisible = false
    untrack()
  }

  override fun dispose() {
    hide()
    // Listeners that never got a show are dropped too.
    listenersBeforeShowing.clear()
  }
}
