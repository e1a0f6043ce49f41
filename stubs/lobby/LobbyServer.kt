// Stand-in for the Code With Me lobby server, on localhost: each POST /sessions registers a session and answers
// a fresh join link; GET on a join link answers the session's project name.
package lobby

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class LobbyServer(port: Int = 0) : Closeable {
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
  /** Join link to project name, for each session registered. */
  val sessions: MutableMap<String, String> = ConcurrentHashMap()
  val url: String get() = "http://localhost:${server.address.port}"

  init {
    server.createContext("/sessions") { exchange ->
      if (exchange.requestMethod != "POST") return@createContext exchange.answer(405, "POST a project name")
      val link = "$url/join/${UUID.randomUUID()}"
      sessions[link] = exchange.requestBody.readAllBytes().decodeToString()
      exchange.answer(200, link)
    }
    server.createContext("/join/") { exchange ->
      val project = sessions["$url${exchange.requestURI.path}"]
      if (project == null) exchange.answer(404, "No such session") else exchange.answer(200, project)
    }
    server.start()
  }

  private fun HttpExchange.answer(code: Int, text: String) {
    val bytes = text.toByteArray()
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
  }

  override fun close() = server.stop(0)
}

fun main(args: Array<String>) {
  val lobby = LobbyServer(args.firstOrNull()?.toInt() ?: 0)
  println("Lobby stand-in at ${lobby.url}")
}
