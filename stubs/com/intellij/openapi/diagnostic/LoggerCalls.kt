// Stand-in for the IDE logger's isDebugEnabled() as the Java method form some callers use.
package com.intellij.openapi.diagnostic

fun Logger.isDebugEnabled(): Boolean = isDebugEnabled
