// Stand-in for the IDE's background tasks with progress, bound to a lifetime.
package com.intellij.openapi.rd.util

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

class ProgressCoroutineScope(val indicator: ProgressIndicator)

fun <T> Lifetime.startUnderBackgroundProgressAsync(
  title: String,
  canBeCancelled: Boolean,
  action: suspend (ProgressCoroutineScope) -> T,
): Deferred<T> {
  /**
   * canBeCancelled is ignored and no progress shows.
   */
  val scope = CoroutineScope(Dispatchers.IO)
  onTermination { scope.cancel() }
  val indicator = ProgressIndicator().apply { text = title }
  return scope.async { action(ProgressCoroutineScope(indicator)) }
}
