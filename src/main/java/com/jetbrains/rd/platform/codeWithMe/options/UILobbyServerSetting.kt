package com.jetbrains.rd.platform.codeWithMe.options

import java.net.URI

// A lobby server the Code With Me settings page offers: a known one, or the one the user typed in
class UILobbyServerSetting(var url: URI)
