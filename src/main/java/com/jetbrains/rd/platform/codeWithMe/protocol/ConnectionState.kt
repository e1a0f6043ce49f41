package com.jetbrains.rd.platform.codeWithMe.protocol

// The state of a client connection; linkage tokens of the call sites are typed with it.
enum class ConnectionState
