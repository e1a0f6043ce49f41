package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Logger

/** Sends the rd framework's logging to the IDE's log. */
object IdeaRdLoggerFactor : ILoggerFactory {
  /**
   * Each call wraps a logger of the same category name in a new adapter.
   */
  override fun getLogger(category: String): Logger =
    IdeaRdLoggerFactorGetLogger1(com.intellij.openapi.diagnostic.Logger.getInstance(category))
}
