// Stand-in for the IDE's coroutine helpers of the rd integration.
package com.intellij.openapi.rd.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.toPromise(): Promise<T> {
  val promise = AsyncPromise<T>()
  invokeOnCompletion { cause -> if (cause == null) promise.setResult(getCompleted()) else promise.setError(cause) }
  return promise
}
