package com.jetbrains.rdserver.requests

import kotlinx.coroutines.CoroutineScope

internal class BackendAsyncRequestExecutorClosure(private val executor: BackendAsyncRequestExecutor) : suspend (CoroutineScope) -> Unit {
  /**
   * The scope is not used. This only binds the executor to the model.
   */
  override suspend fun invoke(scope: CoroutineScope) = executor.bindWithModel()
}

internal class BackendAsyncRequestExecutorBindWithModelClosure(private val executor: BackendAsyncRequestExecutor) : suspend (com.jetbrains.rd.ide.model.RdRequests) -> Unit {
  /**
   * Hands each batch of requests to the executor.
   */
  override suspend fun invoke(requests: com.jetbrains.rd.ide.model.RdRequests) = executor.executeRequests(requests)
}
