package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(UnattendedHostConnectionManagerImpl::class.java)
