// Stand-in for the rd framework's coroutine helpers: waiting for a source's next value.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.ISource
import kotlinx.coroutines.CompletableDeferred

/** Suspends until the source gives a value that meets the condition (a value it gives on advising counts too). */
suspend fun <T> ISource<T>.nextValue(lifetime: Lifetime = Lifetime.Eternal, condition: (T) -> Boolean = { true }): T {
  val waiting = if (lifetime === Lifetime.Eternal) LifetimeDefinition() else lifetime.createNested()
  val result = CompletableDeferred<T>()
  try {
    advise(waiting) { value ->
      if (!result.isCompleted && condition(value)) {
        result.complete(value)
        waiting.terminate()
      }
    }
    return result.await()
  } finally {
    waiting.terminate()
  }
}
