// Stand-in for the IDE's launching of coroutines on the UI thread for a lifetime.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import javax.swing.SwingUtilities

/** The event dispatch thread as a coroutine dispatcher. */
val uiDispatcher = Executor { SwingUtilities.invokeLater(it) }.asCoroutineDispatcher()

/** Runs [action] on the UI thread; it is cancelled when the lifetime ends. */
fun Lifetime.launchOnUi(start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend CoroutineScope.() -> Unit): Job {
  val job = CoroutineScope(uiDispatcher).launch(start = start, block = action)
  onTermination { job.cancel() }
  return job
}
