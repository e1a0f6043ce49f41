package com.jetbrains.rdserver.daemon.inlays

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component

interface BackendBlockInlayTransferManager {
  fun transferComponent(component: Component, lifetime: Lifetime): BeControl?

  companion object {
    val EP: ExtensionPointName<BackendBlockInlayTransferManager> = ExtensionPointName("com.jetbrains.codeWithMe.backendBlockInlayTransferManager")
  }
}
