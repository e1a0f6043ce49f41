package com.jetbrains.rdserver.lobby

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.users.CodeWithMeSystemSettings
import com.jetbrains.rd.platform.util.NetworkUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CompletionStage

/** Talks to the lobby server: it registers the project's session and answers its join link. */
class LobbyClient(private val project: Project) {
  fun requestJoinLink(): CompletionStage<String> {
    // Trailing slashes are dropped so the path is joined with exactly one. E.g. "host/" and "host"
    // both give "host/sessions".
    val lobby = CodeWithMeSystemSettings.getLobbyUrl().serverURL.trimEnd('/')
    val request = HttpRequest.newBuilder(URI("$lobby/sessions")).POST(HttpRequest.BodyPublishers.ofString(project.name)).build()
    return NetworkUtils.createHttpClientWithGoodDefaults().sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply {
      // Any status other than 200 fails the stage with an IOException that carries the lobby's
      // answer.
      if (it.statusCode() != HttpURLConnection.HTTP_OK) throw IOException("Lobby $lobby answered ${it.statusCode()}: ${it.body()}")
      // The trimmed body is the join link.
      it.body().trim()
    }
  }

  companion object {
    fun get(project: Project): LobbyClient = project.getService(LobbyClient::class.java)
  }
}
