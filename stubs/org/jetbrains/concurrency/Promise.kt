// Stand-in for the IDE's promises: a result that arrives later.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Only blockingGet here; the real Promise also has then, onSuccess and onError.
 */
interface Promise<T> {
  fun blockingGet(timeout: Int, unit: TimeUnit = TimeUnit.MILLISECONDS): T?
}

class AsyncPromise<T> : Promise<T> {
  private val future = CompletableFuture<T>()

  fun setResult(result: T?) { future.complete(result) }
  fun setError(error: Throwable) { future.completeExceptionally(error) }

  override fun blockingGet(timeout: Int, unit: TimeUnit): T? = future.get(timeout.toLong(), unit)
}
