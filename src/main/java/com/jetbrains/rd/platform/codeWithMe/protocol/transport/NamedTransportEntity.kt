package com.jetbrains.rd.platform.codeWithMe.protocol.transport

interface NamedTransportEntity {
  val name: String
}
