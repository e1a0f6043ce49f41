// Stand-in for the IDE's launching of coroutines on background threads for a lifetime.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs [action] on a background thread; it is cancelled when the lifetime ends. */
fun Lifetime.launchBackground(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
  val job = CoroutineScope(Dispatchers.IO).launch(start = start, block = action)
  onTermination { job.cancel() }
  return job
}
