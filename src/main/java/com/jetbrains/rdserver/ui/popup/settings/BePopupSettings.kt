package com.jetbrains.rdserver.ui.popup.settings

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** What a popup shown to a guest is made of: the host's content, its title and manners, what runs when it closes. */
class BePopupSettings {
  /**
   * Null content gives the guest an empty grid.
   */
  var content: JComponent? = null
  var title: BeControl? = null
  var requestFocus = false
  var resizable = false
  /**
   * Runs when the popup closes, whether the guest answered or the service ended.
   */
  var finalRunnable: Runnable? = null
}

/** A kind of popup changing the settings, the converted content and the model on their way to the guest. */
abstract class BeCustomPopupSettings {
  /** Whether Enter on the guest chooses and closes. */
  var closeOnEnter = false

  /**
   * Runs before the content is converted.
   */
  open fun modifySettings(settings: BePopupSettings) {}

  /**
   * Receives the converted content; what it returns is what the guest shows.
   */
  open fun modifyBeContent(content: BeControl, lifetime: Lifetime): BeControl = content

  /**
   * Runs after the popup is built, before it is added for the guest.
   */
  open fun modifyModel(settings: BePopupSettings, popup: BeAbstractPopup, lifetime: Lifetime) {}
}

/** When a menu line's submenu opens on the guest: as soon as the line is selected, or on a click on its arrow. */
enum class BeChildPopupBehavior { ShowOnSelection, ShowOnButtonClick }
