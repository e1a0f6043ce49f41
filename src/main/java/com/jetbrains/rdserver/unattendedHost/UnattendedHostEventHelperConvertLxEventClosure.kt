package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.wm.IdeFocusManager
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxWindowRef
import java.awt.Window

internal object UnattendedHostEventHelperConvertLxEventClosure : (LxWindowRef?) -> Window? {
  override fun invoke(ref: LxWindowRef?): Window? {
    if (ref == null) return null
    if (ref is LxIdeFrameRef || ref is LxNonLuxWindowRef) {
      return IdeFocusManager.getGlobalInstance().lastFocusedIdeWindow
    }
    if (ref is LxLuxWindowRef) {
      val peer = UnattendedHostEventHelper.getHostService().getPeerById(ref.id) ?: return null
      return peer.window
    }
    // Any other kind of window reference is not supported
    error("Unsupported window reference: " + ref)
  }
}
