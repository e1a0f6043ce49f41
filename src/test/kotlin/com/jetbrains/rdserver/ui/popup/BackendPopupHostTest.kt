package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.jetbrains.ide.model.uiautomation.BeListMenu
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ide.model.popups
import com.jetbrains.rd.ui.bedsl.extensions.descendantsOfType
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.connection.JoinedGuest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackendPopupHostTest {
  /**
   * Each line holds exactly one rich text with a single part; single() fails otherwise.
   */
  private val BeTreeGridLine.text get() = descendantsOfType<BeRichText>().single().text.value.parts.single().text

  @Test
  fun `a host menu reaches the guest, and the guest's choice in its submenu runs on the host`() {
    val ran = mutableListOf<String>()
    val later = object : BaseListPopupStep<String>(null, listOf("In a minute", "Tomorrow")) {
      // doFinalStep returns the final step and runs the block afterwards, so ran gets an entry
      // only when a choice ends the popup chain.
      override fun onChosen(selectedValue: String, finalChoice: Boolean) = doFinalStep { ran += selectedValue }
    }
    val run = object : BaseListPopupStep<String>("Run", listOf("Now", "Later")) {
      // Marks Later as opening a submenu, which the model shows as the item's children.
      override fun hasSubstep(selectedValue: String) = selectedValue == "Later"
      override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? =
        if (selectedValue == "Later") later else doFinalStep { ran += selectedValue }
    }
    val guest = JoinedGuest("")
    BackendPopupHost.getInstance(guest.session).show(JBPopupFactory.getInstance().createListPopup(run))

    val popup = guest.session.solution.popups.single()
    val items = (popup.content as BeListMenu).menuItems
    assertEquals(listOf("Now", "Later"), items.map { it.text })
    // Selecting Later is what makes its submenu lines appear as children.
    items[1].isSelected.set(true)
    val submenu = items[1].children.map { it as BeTreeGridLine }
    assertEquals(listOf("In a minute", "Tomorrow"), submenu.map { it.text })
    // Firing the guest's line for Tomorrow runs that choice on the host.
    submenu[1].signal.fire()

    // Only the final choice ran; Later itself added nothing.
    assertEquals(listOf("Tomorrow"), ran)
    assertEquals(DialogResult.OK, popup.result.value)
    // The finished popup closed with OK and left the session's popup list.
    assertEquals(emptyList<Any>(), guest.session.solution.popups)
  }
}
