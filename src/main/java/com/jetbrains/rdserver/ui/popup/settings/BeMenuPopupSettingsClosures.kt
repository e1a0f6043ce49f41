package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.ui.popup.WizardPopup
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil

/** A click on a line's arrow opens its submenu, or closes it when open. */
internal class BeMenuPopupSettingsAddElementClosure2(
  private val line: BeTreeGridLine,
  private val settings: BeMenuPopupSettings,
  private val lifetime: Lifetime,
  private val popup: BeAbstractPopup,
  private val currentPopup: WizardPopup,
) : (Unit) -> Unit {
  /**
   * Passes the line's current expanded state; from it the settings open or close the submenu.
   */
  override fun invoke(it: Unit) = with(settings) { line.manageChildPopup(lifetime, popup, currentPopup, line.isExpanded.value) }
}

/** A line without the row value: there is none to read. */
internal object BeMenuPopupSettingsOpenChildPopupInlinedGetExtendedClosure : () -> Any? {
  /**
   * Null makes the signal handler return without choosing anything.
   */
  override fun invoke(): Any? = null
}

/** Each line of a step's list becomes a menu item: its submenu is set up, and activating it chooses its value. */
internal class BeMenuPopupSettingsCreateListPopupStepModelClosure(
  private val step: PopupStep<*>,
  private val settings: BeMenuPopupSettings,
  private val lifetime: Lifetime,
  private val popup: BeAbstractPopup,
  private val currentPopup: WizardPopup,
) : (BeControl) -> BeTreeGridLine {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(control: BeControl): BeTreeGridLine {
    // Only tree-grid lines are accepted; any other control fails the cast.
    val line = control as BeTreeGridLine
    // The submenu is set up before the activation handler is attached.
    settings.addElement(line, lifetime, popup, step as PopupStep<Any>, currentPopup)
    line.signal.advise(lifetime) {
      // Same key that putListRowData writes: "Extension:" plus the name. A line without a value
      // chooses nothing.
      val data = line.getOrCreateExtension("Extension:" + TreeGridConverterUtil.LIST_ROW_DATA, Any::class,
                                           BeMenuPopupSettingsOpenChildPopupInlinedGetExtendedClosure) ?: return@advise
      settings.executeAndClose(step, data, popup, currentPopup, line, lifetime)
    }
    return line
  }
}

/** A submenu opened or closed changes the menu's size: the guest fits the popup again (once per burst). */
internal class BeMenuPopupSettingsCreateListPopupStepModelClosure2(
  private val popup: BeAbstractPopup,
  private val queue: MergingUpdateQueue,
) : (Lifetime, BeTreeGridLine) -> Unit {
  override fun invoke(lifetime: Lifetime, line: BeTreeGridLine) {
    // Updates keyed by the popup merge, so several expand changes in a burst pack only once.
    line.isExpanded.change.advise(lifetime) { queue.queue(Update.create(popup) { popup.pack.fire() }) }
  }
}
