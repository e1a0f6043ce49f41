package com.jetbrains.rd.ide.model

/** Where an action invoked by a guest runs: on the host, on the host when a hint says it is available, or on the guest. */
enum class ActionCallStrategyKind {
  Backend,
  /**
   * Runs on the host only when the hint reports the action available there.
   */
  BackendWhenAvailableByHint,
  Frontend
}
