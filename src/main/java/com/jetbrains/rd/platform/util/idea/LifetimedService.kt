package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A service whose lifetime ends when the service is disposed with its project or application. */
abstract class LifetimedService : Disposable {
  protected val serviceLifetime = LifetimeDefinition()

  /**
   * Terminating ends everything bound to serviceLifetime. After dispose it stays terminated.
   */
  override fun dispose() = serviceLifetime.terminate()
}
