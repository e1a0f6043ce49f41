package com.jetbrains.rdserver.codeInsight

internal class GuestHintManagerShowHintWithContext11(private val runnable: Runnable) : kotlin.jvm.functions.Function1<Unit, Unit> {
    override fun invoke(it: Unit) { runnable.run() }
}
