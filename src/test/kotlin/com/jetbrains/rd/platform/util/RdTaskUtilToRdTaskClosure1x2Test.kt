package com.jetbrains.rd.platform.util

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdTask
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.util.concurrent.CancellationException

class RdTaskUtilToRdTaskClosure1x2Test {
  /**
   * Feeds the error to the closure and reads the task's result.
   */
  private fun resultOf(error: Throwable) = RdTask<String>().also { RdTaskUtilToRdTaskClosure1x2(it)(error) }.result.value

  @Test
  fun `a cancelled promise cancels the task, any other error faults it`() {
    // Both cancellation kinds become Cancelled; any other error becomes a Fault holding the same
    // exception instance.
    assertInstanceOf(RdTaskResult.Cancelled::class.java, resultOf(CancellationException()))
    assertInstanceOf(RdTaskResult.Cancelled::class.java, resultOf(ProcessCanceledException()))
    val error = IllegalStateException("broken")
    assertSame(error, (resultOf(error) as RdTaskResult.Fault).error)
  }
}
