package com.jetbrains.rdserver.ui

import com.intellij.util.ui.EdtInvocationManager

/** The host's way to the event thread, installed when the first project opens. */
class RdServerEdtInvocationManager : EdtInvocationManager()
