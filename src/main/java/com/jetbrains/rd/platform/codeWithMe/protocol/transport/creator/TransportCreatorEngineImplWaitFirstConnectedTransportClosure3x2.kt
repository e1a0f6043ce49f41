package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

/**
 * One creator's run in the race: connect, send the transport index, wait for the other side's acceptance and offer
 * the transport as the first one. A transport that is not taken is closed; a creator that gets none is counted failed.
 */
internal class TransportCreatorEngineImplWaitFirstConnectedTransportClosure3x2(
  private val creator: TransportCreator,
  private val methodLifetime: Lifetime,
  private val creatorName: String,
  private val engine: TransportCreatorEngineImpl,
  private val transportIndex: Int,
  private val firstTransportFuture: CompletableFuture<TransportInfo>,
  private val unacceptedTransportCreatorsCount: AtomicInteger,
  private val engineName: String,
) : suspend (CoroutineScope) -> Unit {
  /**
   * A CancellationException is rethrown, so a cancelled race stops this run without counting the
   * creator as failed.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    val transportInfo = try {
      creator.createTransport(methodLifetime)
    }
    catch (e: Throwable) {
      if (e is CancellationException) throw e
      logger.info("$creatorName: no transport: $e")
      failCreator()
      return
    }

    var taken = false
    try {
      // Another creator has already won, so no index is sent. Because taken stays false, the
      // finally block closes this transport.
      if (firstTransportFuture.isDone) return
      engine.sendTransportIndex(creatorName, transportInfo, transportIndex)
      // A refused transport counts the creator as failed. The finally block still closes the
      // transport.
      if (!engine.getTransportAcceptance(creatorName, transportInfo)) {
        failCreator()
        return
      }
      // This is false when another creator completed the future after the isDone check above. Only
      // one transport can win.
      taken = firstTransportFuture.complete(transportInfo)
      if (!taken) logger.info("$creatorName: ${transportInfo.name} is not used, the race is over")
    }
    catch (e: Throwable) {
      if (e is CancellationException) throw e
      logger.info("$creatorName: ${transportInfo.name} failed: $e")
      failCreator()
    }
    finally {
      // Every transport that does not win is closed, whether it lost, was refused, failed or was
      // cancelled.
      if (!taken) transportInfo.lifetime.terminate()
    }
  }

  private fun failCreator() {
    engine.failCreator(unacceptedTransportCreatorsCount, firstTransportFuture, engineName, transportIndex, creatorName, creator)
  }
}

private val logger = logger<TransportCreatorEngineImpl>()
