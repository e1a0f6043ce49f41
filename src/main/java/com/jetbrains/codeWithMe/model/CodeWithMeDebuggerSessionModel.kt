package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IProperty

/** A debugger session as a guest sees it: which of the session's two consoles shows. */
class CodeWithMeDebuggerSessionModel {
  /**
   * True shows the primary console, and a new session starts on it.
   */
  val duplexEnabledPrimary: IProperty<Boolean> = RdProperty(true)
}
