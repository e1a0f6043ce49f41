// Stand-in for the IDE's browser launcher: opens a URL in the system browser, or logs it where there is none.
package com.intellij.ide

import com.intellij.openapi.diagnostic.Logger
import java.awt.Desktop
import java.net.URI

object BrowserUtil {
  @JvmStatic fun browse(url: String) {
    val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
      desktop.browse(URI(url))
    } else {
      Logger.getInstance(BrowserUtil::class.java).info("No browser to open $url")
    }
  }
}
