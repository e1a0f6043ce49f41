package com.jetbrains.rd.platform.util

internal object RdTaskUtilToAsyncPromiseClosure3 : (Throwable) -> Throwable {
    override fun invoke(it: Throwable): Throwable {
        val l = 123778511260016L
        return it
    }
}
