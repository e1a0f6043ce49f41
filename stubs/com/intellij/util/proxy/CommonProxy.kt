// Stand-in for the IDE's proxy selector: routes through the proxy HttpConfigurable names, and answers its login.
package com.intellij.util.proxy

import com.intellij.util.net.HttpConfigurable
import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

class CommonProxy : ProxySelector() {
  val authenticator: Authenticator = object : Authenticator() {
    override fun getPasswordAuthentication(): PasswordAuthentication? {
      val config = HttpConfigurable.getInstance()
      if (requestorType != RequestorType.PROXY || !config.PROXY_AUTHENTICATION) return null
      val login = config.proxyLogin ?: return null
      return PasswordAuthentication(login, (config.plainProxyPassword ?: "").toCharArray())
    }
  }

  override fun select(uri: URI?): List<Proxy> {
    val config = HttpConfigurable.getInstance()
    val host = config.PROXY_HOST
    if (!config.USE_HTTP_PROXY || host == null) return listOf(Proxy.NO_PROXY)
    return listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, config.PROXY_PORT)))
  }

  override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}

  companion object {
    private val instance = CommonProxy()

    @JvmStatic fun getInstance(): CommonProxy = instance
  }
}
