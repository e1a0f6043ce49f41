package com.jetbrains.rd.platform.client

import com.intellij.openapi.client.ClientProjectSession

/** A client's project session that is served over the protocol (a guest's), as opposed to the host's local one. */
interface ProtocolProjectSession : ClientProjectSession
