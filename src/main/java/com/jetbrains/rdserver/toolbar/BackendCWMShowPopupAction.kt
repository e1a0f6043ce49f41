package com.jetbrains.rdserver.toolbar

import com.jetbrains.rd.platform.codeWithMe.toolbar.CWMShowPopupAction
import com.jetbrains.rdserver.CodeWithMePluginBundle

/** The host's Code With Me button (action id CWMHostShowPopupAction): the session and its guests. */
class BackendCWMShowPopupAction : CWMShowPopupAction() {
  /**
   * The text comes from the plugin bundle, so it follows the IDE's language.
   */
  override fun getText(): String = CodeWithMePluginBundle.message("cwm.host.show.popup.text")

  override fun getDescription(): String = CodeWithMePluginBundle.message("cwm.host.show.popup.description")
}
