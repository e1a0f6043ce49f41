package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.intellij.openapi.diagnostic.logger

/** Notes that the caller stopped waiting for the transports of one race. */
internal class TransportCreatorEngineImplWaitFirstConnectedTransportClosure2(private val engineName: String) : () -> Unit {
  override fun invoke() {
    // This only logs; it ends no transport.
    logger.info("$engineName: the waiting lifetime is terminated")
  }
}

/**
 * One logger, under the engine implementation's name.
 */
private val logger = logger<TransportCreatorEngineImpl>()
