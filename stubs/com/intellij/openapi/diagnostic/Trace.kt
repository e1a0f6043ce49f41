// Stand-in for the IDE's lazy trace logging shortcut.
package com.intellij.openapi.diagnostic

/** Builds the message only when trace logging is on. */
inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}
