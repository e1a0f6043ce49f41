// Stand-in for the IDE's logger of the calling class.
package com.intellij.openapi.diagnostic

@Suppress("UnusedReceiverParameter")
inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)
