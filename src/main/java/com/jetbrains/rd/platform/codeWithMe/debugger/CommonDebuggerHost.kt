package com.jetbrains.rd.platform.codeWithMe.debugger

/** The debugger's shared switches between host and guest. */
object CommonDebuggerHost {
  /** Whether guests see the debugger through Be controls, which lets the host run their debugger actions; off here. */
  @JvmStatic
  var useBeControls: Boolean = false
}
