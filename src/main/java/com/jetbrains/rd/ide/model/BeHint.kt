package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Signal

/** A hint the host shows to a client; [onHidden] fires when the host's hint is hidden. */
class BeHint {
  /**
   * Carries no state, so a listener added after the hint hid never learns of it.
   */
  val onHidden = Signal<Unit>()
}
