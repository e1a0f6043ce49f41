package com.jetbrains.rd.platform.util

import com.intellij.util.net.HttpConfigurable
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class NetworkUtilsTest {
  /**
   * The proxy settings are shared by all tests; resetProxy turns proxying and login off after each
   * one so later requests go direct.
   */
  private val config = HttpConfigurable.getInstance()

  @AfterEach
  fun resetProxy() {
    config.USE_HTTP_PROXY = false
    config.PROXY_AUTHENTICATION = false
    config.proxyLogin = null
    config.plainProxyPassword = null
  }

  private fun useProxy(port: Int) {
    config.USE_HTTP_PROXY = true
    config.PROXY_HOST = "localhost"
    config.PROXY_PORT = port
  }

  @Test
  fun `http client goes through the proxy the IDE names`() {
    val seen = CompletableFuture<String>()
    // The local HttpServer plays the proxy; a backlog of 0 means the system default.
    val proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    proxy.createContext("/") { exchange ->
      seen.complete(exchange.requestURI.toString())
      // The length 2 matches the two bytes of "ok".
      exchange.sendResponseHeaders(200, 2)
      exchange.responseBody.use { it.write("ok".toByteArray()) }
    }
    proxy.start()
    try {
      useProxy(proxy.address.port)
      val client = NetworkUtils.createHttpClientWithGoodDefaults()
      val response = client.send(HttpRequest.newBuilder(URI("http://lobby.test/join")).build(), HttpResponse.BodyHandlers.ofString())
      assertEquals("ok", response.body())
      assertEquals("http://lobby.test/join", seen.get(5, TimeUnit.SECONDS))
    } finally {
      proxy.stop(0)
    }
  }

  /** A one-connection WebSocket server. Returns the upgrade request's header lines. */
  private fun webSocketServer(server: ServerSocket): CompletableFuture<List<String>> {
    val requests = CompletableFuture<List<String>>()
    thread {
      server.accept().use { socket ->
        val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val out = socket.getOutputStream()
        // Reads header lines up to the empty line that ends the request head.
        fun readRequest() = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }.toList()
        val upgrade = readRequest()
        val key = upgrade.first { it.startsWith("Sec-WebSocket-Key:", true) }.substringAfter(':').trim()
        // The accept value is the base64 SHA-1 of the client key joined with the WebSocket
        // handshake's fixed GUID; the client refuses the upgrade unless it matches.
        val accept = Base64.getEncoder().encodeToString(
          MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        out.flush()
        // Completes only after the 101 response is written, so the client's open has succeeded by
        // then.
        requests.complete(upgrade)
        // Blocks until the client sends or closes, keeping the socket open while the test checks.
        socket.getInputStream().read()
      }
    }
    return requests
  }

  private fun open(builder: WebSocket.Builder, port: Int): WebSocket =
    builder.buildAsync(URI("ws://localhost:$port/session"), object : WebSocket.Listener {}).get(5, TimeUnit.SECONDS)

  @Test
  fun `web socket carries the given headers`() {
    // A backlog of 1: the server takes a single connection.
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
      val requests = webSocketServer(server)
      val socket = open(NetworkUtils.createWebSocketBuilderWithRequiredHeaders(mapOf("X-Session" to "42")), server.localPort)
      assertTrue("X-Session: 42" in requests.get(5, TimeUnit.SECONDS))
      // abort closes without a closing handshake, which ends the server's blocking read.
      socket.abort()
    }
  }

  @Test
  fun `explicit proxy authorization gets the Basic login of the IDE's proxy settings`() {
    // Port 8080 is never contacted; this test only reads the builder's headers.
    useProxy(8080)
    config.PROXY_AUTHENTICATION = true
    config.proxyLogin = "user"
    config.plainProxyPassword = "secret"
    fun headersOf(builder: WebSocket.Builder) =
      (builder.javaClass.getDeclaredField("headers").apply { isAccessible = true }.get(builder) as Collection<*>).map { it.toString() }
    val basic = "(Proxy-Authorization, Basic " + Base64.getEncoder().encodeToString("user:secret".toByteArray()) + ")"

    val explicit = headersOf(NetworkUtils.createWebSocketBuilderWithRequiredHeaders(mapOf("Proxy-Authorization" to "Bearer token")))
    // An explicit Proxy-Authorization is kept, and the Basic one from the settings is added after
    // it.
    assertEquals(listOf("(Proxy-Authorization, Bearer token)", basic), explicit)
    // Without an explicit Proxy-Authorization no Basic header is added, even with proxy
    // authentication on.
    assertEquals(listOf("(X-Session, 42)"), headersOf(NetworkUtils.createWebSocketBuilderWithRequiredHeaders(mapOf("X-Session" to "42"))))
    // With no login set, only the explicit header remains.
    config.proxyLogin = null
    assertEquals(listOf("(Proxy-Authorization, Bearer token)"),
      headersOf(NetworkUtils.createWebSocketBuilderWithRequiredHeaders(mapOf("Proxy-Authorization" to "Bearer token"))))
  }

  @Test
  fun `self addresses leave out loopback and link-local and have no zone id`() {
    val addresses = NetworkUtils.getSelfExternalAddresses()
    // getByAddress rebuilds each address from its raw bytes without a scope id, so its text has no
    // "%zone" part to compare against.
    val expected = Collections.list(NetworkInterface.getNetworkInterfaces())
      .flatMap { Collections.list(it.inetAddresses) }
      .filterNot { it.isLoopbackAddress || it.isLinkLocalAddress }
      .map { InetAddress.getByAddress(it.address).hostAddress }
      .toSortedSet()
    assertEquals(expected, addresses.map { it.hostAddress }.toSortedSet())
    for (address in addresses) {
      assertFalse(address.isLoopbackAddress || address.isLinkLocalAddress)
      // The address text serves as the failure message.
      assertFalse('%' in address.hostAddress, address.hostAddress)
    }
  }
}
