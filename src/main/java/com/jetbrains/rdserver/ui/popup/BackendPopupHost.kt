package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.ui.popup.ListPopup
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.popups
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.BeChildPopupBehavior
import com.jetbrains.rdserver.ui.popup.settings.BeCustomPopupSettings
import com.jetbrains.rdserver.ui.popup.settings.BeMenuPopupSettings
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings

/**
 * A guest session's popups: a host popup shown for the guest goes into the session's model as a [BeAbstractPopup],
 * made through the popup kind's settings, and stays there until the guest answers it (or the session ends).
 */
class BackendPopupHost(private val session: RemoteProjectSession) : LifetimedService() {
  /** Shows the host's list popup (with its submenus) to the guest as a menu. */
  fun show(popup: ListPopup, childPopupBehavior: BeChildPopupBehavior = BeChildPopupBehavior.ShowOnSelection): BeAbstractPopup =
    show(BeMenuPopupSettings(session.appSession, popup, childPopupBehavior))

  fun show(custom: BeCustomPopupSettings): BeAbstractPopup {
    // Nested in the service's lifetime, so ending the service closes every popup still open.
    val lifetime = serviceLifetime.createNested()
    val settings = BePopupSettings()
    // The kind fills in the settings before the content is converted, because the content comes
    // from them.
    custom.modifySettings(settings)
    // With no content the guest gets an empty grid. The content is tracked for the session's
    // client.
    val content = settings.content?.toBeModel(TrackOptions(clientId = session.clientId), lifetime) ?: BeGrid()
    val popup = BeAbstractPopup(custom.modifyBeContent(content, lifetime), settings.title, settings.requestFocus,
                                settings.resizable, custom.closeOnEnter)
    // The kind's model setup runs before the popup is added, so it is in place when the guest
    // first sees it.
    custom.modifyModel(settings, popup, lifetime)
    val popups = session.solution.popups
    // On an answer or on the service's end: the popup leaves the list, then the final runnable
    // runs.
    lifetime.onTermination {
      popups.remove(popup)
      settings.finalRunnable?.run()
    }
    // Any non-null result closes the popup; null is ignored.
    popup.result.change.advise(lifetime) { if (it != null) lifetime.terminate() }
    // Added last, after every handler is attached.
    popups.add(popup)
    return popup
  }

  companion object {
    fun getInstance(session: RemoteProjectSession): BackendPopupHost = session.getService(BackendPopupHost::class.java)
  }
}
