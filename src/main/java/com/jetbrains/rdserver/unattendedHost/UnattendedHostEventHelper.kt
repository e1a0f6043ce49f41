package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.rdserver.lux.services.LuxHostService

/** Turns the guest's input events into the host's. */
object UnattendedHostEventHelper {
  /** The host's LUX, which knows the streamed windows. */
  fun getHostService(): LuxHostService = LuxHostService.getInstance()
}
