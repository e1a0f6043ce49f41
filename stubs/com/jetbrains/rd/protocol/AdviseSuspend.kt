// Stand-in for the rd protocol helper that handles each value in a coroutine on the UI thread, under the ClientId of
// the thread that fired it.
package com.jetbrains.rd.protocol

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource

fun <T> ISource<T>.adviseSuspendPreserveClientId(lifetime: Lifetime, handler: suspend (T) -> Unit) {
  advise(lifetime) { value ->
    val clientId = ClientId.current
    lifetime.launchOnUi { ClientId.withClientId(clientId) { handler(value) } }
  }
}
