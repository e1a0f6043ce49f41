package com.jetbrains.rd.platform.codeWithMe.network.turn.data

// Where a TURN channel binding stands: free to use, or being given up (then it is not refreshed)
enum class ChannelState {
  /**
   * A binding that can still carry data.
   */
  FREE,
  TERMINATING,
}
