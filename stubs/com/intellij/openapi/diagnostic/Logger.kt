// Stand-in for the IDE's logger: writes each record as a line to the IDE stand-in's log.
package com.intellij.openapi.diagnostic

import java.io.PrintWriter
import java.io.StringWriter

class Logger private constructor(private val category: String) {
  val isTraceEnabled: Boolean get() = System.getProperty("idea.log.trace") != null
  val isDebugEnabled: Boolean get() = isTraceEnabled || System.getProperty("idea.log.debug") != null

  fun trace(message: String?) { if (isTraceEnabled) write("TRACE", message, null) }
  fun debug(message: String?, t: Throwable? = null) { if (isDebugEnabled) write("DEBUG", message, t) }
  fun info(message: String?, t: Throwable? = null) = write("INFO", message, t)
  fun warn(message: String?, t: Throwable? = null) = write("WARN", message, t)
  fun error(message: String?, t: Throwable? = null) = write("ERROR", message, t)
  fun error(t: Throwable) = write("ERROR", t.message, t)

  private fun write(level: String, message: String?, t: Throwable?) {
    val text = StringBuilder("$level - $category - $message")
    if (t != null) text.append('\n').append(StringWriter().also { t.printStackTrace(PrintWriter(it)) })
    sink(text.toString())
  }

  companion object {
    /** Where the records go; the IDE stand-in adds its log file. */
    @Volatile var sink: (String) -> Unit = { System.err.println(it) }

    @JvmStatic fun getInstance(category: String): Logger = Logger(category)
    @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger("#" + cls.name)
  }
}
