package com.jetbrains.rdserver.debugger

import com.intellij.util.SingleAlarm
import com.intellij.xdebugger.XDebugProcess
import kotlinx.coroutines.CoroutineScope

/**
 * Drops the stopped debug process from the host's process map and schedules
 * the follow-up cleanup on a pooled-thread alarm after one second.
 */
internal class BackendDebuggerHostBindWithModelProcessStoppedClosure2x1x1(
    private val host: BackendDebuggerHost,
    private val debugProcess: XDebugProcess,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val info = host.processMap[debugProcess] ?: return
        host.processMap.remove(debugProcess)
        SingleAlarm.pooledThreadSingleAlarm(
            1000,
            host,
            BackendDebuggerHostBindWithModelProcessStoppedClosure2x1x1x1(info, host),
        ).request()
    }
}
