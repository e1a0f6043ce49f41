// Stand-in for the IDE's HTTP proxy settings (Settings | HTTP Proxy), kept in memory.
package com.intellij.util.net

class HttpConfigurable {
  @JvmField var USE_HTTP_PROXY: Boolean = false
  @JvmField var PROXY_HOST: String? = null
  @JvmField var PROXY_PORT: Int = 80
  @JvmField var PROXY_AUTHENTICATION: Boolean = false
  var proxyLogin: String? = null
  var plainProxyPassword: String? = null

  companion object {
    private val instance = HttpConfigurable()

    @JvmStatic fun getInstance(): HttpConfigurable = instance
  }
}
