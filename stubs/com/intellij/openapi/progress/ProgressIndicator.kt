// Stand-in for the IDE's progress indicator: what a background task reports and whether it was cancelled.
package com.intellij.openapi.progress

open class ProgressIndicator {
  @Volatile var text: String? = null
  @Volatile var fraction: Double = 0.0
  @Volatile var isCanceled: Boolean = false
    private set

  fun cancel() { isCanceled = true }
}
