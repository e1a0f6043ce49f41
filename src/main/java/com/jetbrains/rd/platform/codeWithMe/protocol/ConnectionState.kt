package com.jetbrains.rd.platform.codeWithMe.protocol

// The state of a client connection; the transcribed classes name it in their linkage tokens.
enum class ConnectionState
