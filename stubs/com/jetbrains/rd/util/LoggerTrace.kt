// Stand-in for the rd framework's logger shortcuts: a logger named after a class, and lazy trace messages.
package com.jetbrains.rd.util

inline fun <reified T> getLogger(): Logger = getLogger(T::class.java.name)

/** Builds the message only when trace logging is on. */
inline fun Logger.trace(message: () -> Any?) {
  if (isEnabled(LogLevel.Trace)) log(LogLevel.Trace, message(), null)
}
