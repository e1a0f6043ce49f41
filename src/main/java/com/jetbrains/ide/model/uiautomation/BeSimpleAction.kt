package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Signal

/** What a control does when used: the client fires [click], the host runs it. */
class BeSimpleAction {
  /**
   * A Signal keeps no value, so a click fired while nobody listens is lost.
   */
  val click: ISignal<Unit> = Signal()
}
