// Stand-in for the IDE's coroutine host of the rd protocol: one scope for the protocol's coroutines.
package com.intellij.openapi.rd.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object RdCoroutineHost {
  @Volatile var scope: CoroutineScope? = null
    private set

  @JvmStatic fun initAsync() {
    if (scope == null) scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  }
}
