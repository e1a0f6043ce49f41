package com.jetbrains.rd.platform.codeWithMe.options

import com.intellij.ui.dsl.builder.MutableProperty
import java.net.URI

class UserDefinedServerSelector(private val userDefinedServer: UILobbyServerSetting, private val selectedLobbyServerProperty: MutableProperty<UILobbyServerSetting>) : (Any?) -> Unit {
  override fun invoke(selection: Any?) {
    if (selection is String) {
      // User entered a custom server URL - update the existing userDefinedServer and select it
      userDefinedServer.url = URI(selection)
      selectedLobbyServerProperty.set(userDefinedServer)
    }
    else if (selection is UILobbyServerSetting) {
      selectedLobbyServerProperty.set(selection)
    }
  }
}
