package com.jetbrains.rd.platform.util

internal object RdTaskUtilToAsyncPromiseClosure2 : (Throwable) -> Throwable {
    override fun invoke(it: Throwable): Throwable {
        val l = 25098002558668L
        return it
    }
}
