package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.Frame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.concurrent.CancellationException

/** Receives the other side's answer to the transport index. */
internal class TransportCreatorEngineImplGetTransportAcceptanceTransportAcceptedFrameClosure(
  private val transportInfo: TransportInfo,
) : suspend (CoroutineScope) -> Frame? {
  override suspend fun invoke(scope: CoroutineScope): Frame? {
    // The read blocks its thread, so it runs apart from this coroutine: when the wait is cancelled (timed out),
    // closing the transport ends the read.
    val frame = CoroutineScope(Dispatchers.IO).async { transportInfo.transport.receiveSingleFrame() }
    try {
      // Cancelling this wait does not cancel the read's own scope; only the termination below ends
      // the read.
      return frame.await()
    }
    catch (e: CancellationException) {
      // The transport is given up only on cancellation; other failures leave it open.
      transportInfo.lifetime.terminate()
      throw e
    }
  }
}
