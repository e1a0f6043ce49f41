// Stand-in for the IDE's exception helpers.
package com.intellij.util

import java.io.PrintWriter
import java.io.StringWriter

object ExceptionUtil {
  @JvmStatic fun getThrowableText(t: Throwable): String = StringWriter().also { t.printStackTrace(PrintWriter(it)) }.toString()
}
