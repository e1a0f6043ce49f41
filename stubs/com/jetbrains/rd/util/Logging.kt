// Stand-in for the rd framework's logging: loggers come from the factory pushed into Statics.
package com.jetbrains.rd.util

enum class LogLevel { Trace, Debug, Info, Warn, Error, Fatal }

interface Logger {
  fun isEnabled(level: LogLevel): Boolean
  fun log(level: LogLevel, message: Any?, throwable: Throwable?)
}

interface ILoggerFactory {
  fun getLogger(category: String): Logger
}

private object ConsoleLoggerFactory : ILoggerFactory {
  override fun getLogger(category: String): Logger = object : Logger {
    override fun isEnabled(level: LogLevel) = level >= LogLevel.Info
    override fun log(level: LogLevel, message: Any?, throwable: Throwable?) {
      if (isEnabled(level)) System.err.println("$level - $category - $message" + (throwable?.let { " $it" } ?: ""))
    }
  }
}

fun getLogger(category: String): Logger = (Statics.of(ILoggerFactory::class).get() ?: ConsoleLoggerFactory).getLogger(category)
