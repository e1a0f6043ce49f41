package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.keymap.ex.KeymapManagerEx
import com.jetbrains.codeWithMe.model.RemoteControlKeymap

class KeymapRemovalCallback(private val manager: KeymapManagerEx,
                            private val keymap: RemoteKeymapImpl,
                            private val model: RemoteControlKeymap) {
  operator fun invoke() {
    UnattendedHostRemoteControlHandler.logger.debug { "Removing client keymap " + model.name }
    manager.schemeManager.removeScheme(keymap)
  }
}
