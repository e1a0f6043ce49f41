package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.codeWithMe.model.OpenUrlParameters
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.rdserver.lux.awt.peer.LuxDialogPeer
import com.jetbrains.rdserver.lux.services.LuxHostService
import org.jetbrains.projector.awt.PWindow

private class ControlModelUrlHandler(private val remoteControl: RemoteControlSession) : (String) -> Unit {
  override fun invoke(url: String) {
    // Highest id among the open modal dialogs, or -1 if there are none
    val modalId = if (UnattendedHostRemoteControlHandler.isLuxEnabled) {
      LuxHostService.getInstance().allPeers
        .filterIsInstance<LuxDialogPeer>()
        .filter { it.isModal }
        .maxByOrNull { it.luxId }
        ?.luxId ?: -1
    }
    else {
      PWindow.windows.filter { it.modal }.maxByOrNull { it.id }?.id ?: -1
    }
    remoteControl.openUrl.fire(OpenUrlParameters(url, modalId))
  }
}
