package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.ide.util.PropertiesComponent
import java.net.URI

/** The lobby server that hands out join links: the user's setting, unless the system property fixes it. */
object CodeWithMeSystemSettings {
  const val DEFAULT_LOBBY_URL: String = "https://code-with-me.jetbrains.com"
  const val LOBBY_URL_PROPERTY: String = "codeWithMe.lobbyUrl"
  private const val LOBBY_URL_KEY = "CodeWithMe.LobbyUrl"

  class LobbyUrl(val serverURL: String, val isEditable: Boolean)

  fun getLobbyUrl(): LobbyUrl {
    /**
     * A set system property wins, and the UI may not edit it.
     */
    System.getProperty(LOBBY_URL_PROPERTY)?.let { return LobbyUrl(it, false) }
    /**
     * Otherwise the stored value is used, or the default when none is stored.
     */
    return LobbyUrl(PropertiesComponent.getInstance().getValue(LOBBY_URL_KEY, DEFAULT_LOBBY_URL), true)
  }

  fun setLobbyUrlToPropertiesComponent(url: URI) {
    // The stored value is ignored for as long as the system property is set.
    PropertiesComponent.getInstance().setValue(LOBBY_URL_KEY, url.toString())
  }
}
