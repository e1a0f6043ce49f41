// Stand-in for the IDE's Result logging helper.
package com.intellij.openapi.diagnostic

fun <T> Result<T>.getOrLogException(logger: Logger): T? = getOrElse { logger.error(it.message, it); null }
