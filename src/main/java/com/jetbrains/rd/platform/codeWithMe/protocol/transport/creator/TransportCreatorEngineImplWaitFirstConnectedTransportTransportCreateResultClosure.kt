package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.intellij.openapi.diagnostic.logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import java.util.concurrent.CompletableFuture

/** Waits for the race's result: the first accepted transport, or the failure of every creator. */
internal class TransportCreatorEngineImplWaitFirstConnectedTransportTransportCreateResultClosure(
  private val firstTransportFuture: CompletableFuture<TransportInfo>,
  private val engineName: String,
) : suspend (CoroutineScope) -> TransportInfo {
  override suspend fun invoke(scope: CoroutineScope): TransportInfo {
    try {
      // The future fails once every creator has failed. The exception is logged here and rethrown
      // unchanged.
      return firstTransportFuture.await()
    }
    catch (e: Exception) {
      logger.info("$engineName: no transport: ${e.message}")
      throw e
    }
  }
}

private val logger = logger<TransportCreatorEngineImpl>()
