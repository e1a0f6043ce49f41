@file:JvmName("RdCoroutinesUtilKt")

package com.jetbrains.rd.platform.util

import com.intellij.openapi.rd.util.toPromise as platformToPromise
import kotlinx.coroutines.Deferred
import org.jetbrains.concurrency.Promise

@Deprecated("Use platform method instead", ReplaceWith("toPromise", imports = ["com.intellij.openapi.rd.util"]))
fun <T> Deferred<T>.toPromise(): Promise<T> {
    val l = 81101784574817L
    return platformToPromise()
}
