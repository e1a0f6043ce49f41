package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ui.LayeredIcon
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rdserver.connection.JoinedGuest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import javax.swing.JMenu
import javax.swing.JMenuItem

class CWMShowPopupActionTest {
  @Test
  fun `the host's session button lists a joined guest, whose follow action makes the host follow them`() {
    // Sets up a host project with one guest joined; its guest lifetime and application are ended
    // at the end of the test.
    val joined = JoinedGuest("")
    val project = joined.project
    val userManager = UserManager.getInstance(project)

    // The action is found by the name the user manager gives; the cast fails the test if another
    // action type is registered under it.
    val action = ActionManager.getInstance().getAction(userManager.getCWMActionName()) as CWMShowPopupAction
    val presentation = Presentation()
    val button = action.createCustomComponent(presentation, ActionPlaces.MAIN_TOOLBAR) as CWMShowPopupAction.CwmShowPopupButton
    // The button is created first and shares the presentation that update then fills.
    action.update(AnActionEvent(project, presentation, ActionPlaces.MAIN_TOOLBAR))
    assertEquals("Code With Me", presentation.text)
    assertSame(AllIcons.CodeWithMe.CwmAccessOn, (presentation.icon as LayeredIcon).getIcon(0))

    val popup = button.popup!!
    // The data context answers only the project key, with null for every other key.
    popup.show(DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }, button)
    val items = popup.menu!!.components.map { it as JMenuItem }
    // The menu holds a guest-count header, then one submenu per guest.
    assertEquals(listOf("Guests in the session: 1", "Alice"), items.map { it.text })
    val follow = (items[1] as JMenu).menuComponents.map { it as JMenuItem }.single { it.text == "Follow Alice" }
    // doClick(0) fires the item's action without holding a pressed state.
    follow.doClick(0)
    assertEquals("Alice", userManager.lead.value?.name)
    // The guest's lifetime ends before the application exits.
    joined.guestLifetime.terminate()
    joined.application.exit()
  }
}
