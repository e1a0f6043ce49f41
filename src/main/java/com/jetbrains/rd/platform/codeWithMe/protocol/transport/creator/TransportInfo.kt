package com.jetbrains.rd.platform.codeWithMe.protocol.transport.creator

import com.jetbrains.rd.platform.codeWithMe.protocol.channel.FramedByteChannel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** A connected transport; terminating [lifetime] closes it. */
class TransportInfo(val name: String, val transport: FramedByteChannel, val lifetime: LifetimeDefinition)
