package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.icons.AllIcons
import com.intellij.idea.openProject
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ui.LayeredIcon
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.internal.TestIde
import com.jetbrains.rdserver.users.BackendUserManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.nio.file.Files

class CWMShowPopupActionUpdateTest {
  @Test
  fun `the button shows no session, then an open one, then a closed one, and action search shows its own text`() {
    val ide = TestIde()
    val application = ide.start()
    // createDirectories does not fail when the folder already exists.
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val userManager = UserManager.getInstance(project) as BackendUserManager
    val action = ActionManager.getInstance().getAction("CWMHostShowPopupAction")!!
    val presentation = Presentation()
    // Reruns update on the same presentation each time and returns the base layer of the layered
    // icon, which carries the session state.
    fun icon(): Any? {
      action.update(AnActionEvent(project, presentation, ActionPlaces.NAVIGATION_BAR_TOOLBAR))
      return (presentation.icon as LayeredIcon).getIcon(0)
    }

    // No session shows the plain icon, an enabled one turns it on, and ending that lifetime shows
    // it off rather than plain again.
    assertSame(AllIcons.CodeWithMe.CwmAccess, icon())
    val session = LifetimeDefinition()
    userManager.enableSession(session)
    assertSame(AllIcons.CodeWithMe.CwmAccessOn, icon())
    session.terminate()
    assertSame(AllIcons.CodeWithMe.CwmAccessOff, icon())

    val search = Presentation()
    // In action search the action shows its own text and description, not the toolbar ones.
    action.update(AnActionEvent(project, search, ActionPlaces.ACTION_SEARCH))
    assertEquals("Code With Me Session...", search.text)
    assertEquals("Shows the Code With Me session: who has joined, and following them.", search.description)
    application.exit()
  }
}
