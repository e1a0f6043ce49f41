package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

/** A port a terminal's process opened on the host, forwarded to the guest's machine. */
class RdForwardedPort(val hostPort: Int, val clientPort: Int)

/** The ports forwarded for one terminal session. */
class RdPortForwardingSession {
  /**
   * Viewable, so subscribers see each forwarded port as it is added or removed.
   */
  val ports = ViewableList<RdForwardedPort>()
}

/** The reworked terminal's shared state: the port forwarding of its sessions, by port-forwarding id. */
class ReworkedTerminalModel {
  val portForwardingSessions: IMutableViewableMap<Int, RdPortForwardingSession> = ViewableMap()
}

/**
 * Created once per solution under this name; later reads return the same model, so all users share
 * its sessions.
 */
val Solution.reworkedTerminalModel: ReworkedTerminalModel get() = getOrCreateExtension("reworkedTerminalModel", ::ReworkedTerminalModel)
