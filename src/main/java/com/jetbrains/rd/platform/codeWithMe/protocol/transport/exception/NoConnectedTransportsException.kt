package com.jetbrains.rd.platform.codeWithMe.protocol.transport.exception

/** No transport creator got a transport that the other side accepted. */
class NoConnectedTransportsException(message: String) : Exception(message)
