// Stand-in for the IDE's actions whose button tooltip ends with a link.
package com.intellij.openapi.actionSystem.ex

import javax.swing.JComponent

interface TooltipLinkProvider {
  fun getTooltipLink(owner: JComponent?): TooltipLink?

  class TooltipLink(val tooltip: String, val action: Runnable)
}
