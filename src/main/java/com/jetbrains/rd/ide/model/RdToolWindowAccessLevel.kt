package com.jetbrains.rd.ide.model

/** A guest's access to a tool window, as the protocol carries it. */
enum class RdToolWindowAccessLevel {
  /**
   * Ordered from the least access to the most.
   */
  Disabled,
  Readonly,
  FullAccess
}
