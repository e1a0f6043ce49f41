// Stand-in for the IDE's lazy debug logging shortcut.
package com.intellij.openapi.diagnostic

/** Builds the message only when debug logging is on. */
inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}
