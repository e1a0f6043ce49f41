// Stand-in for the rd framework's logging helper: an info message made only when info is logged.
package com.jetbrains.rd.util

fun Logger.info(message: () -> Any?) {
  if (isEnabled(LogLevel.Info)) log(LogLevel.Info, message(), null)
}
