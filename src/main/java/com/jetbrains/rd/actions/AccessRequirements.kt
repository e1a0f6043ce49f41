package com.jetbrains.rd.actions

/** What a guest must be allowed before an action delegated to the host runs for it. */
sealed class AccessRequirements {
  /** The guest needs each of these access levels. */
  class Listed(vararg val levels: AccessLevelMarker) : AccessRequirements()
}
