package com.jetbrains.codeWithMe.model

/** How a transport reaches the other side. */
enum class TransportType {
  /**
   * The only kind a transport can have: straight over TCP.
   */
  DirectTcp,
}
