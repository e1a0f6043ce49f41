package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap

/** The terminal sessions on the host that the host and its guests share, by session id. */
class TerminalModel {
  val sessions: IMutableViewableMap<String, RdTerminalSession> = ViewableMap()
}

/**
 * Created once per solution under "terminalModel"; every read returns that same instance.
 */
val Solution.terminalModel: TerminalModel get() = getOrCreateExtension("terminalModel", ::TerminalModel)
