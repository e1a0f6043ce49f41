package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

/** The base of the protocol's UI controls. */
abstract class BeControl : RdBindableBase() {
  val controlId: IProperty<String> = Property("")
  /**
   * Unset until the host sets it; a new control starts enabled and with no tooltip.
   */
  val visible: IOptProperty<ControlVisibility> = OptProperty()
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String?> = Property(null)
}
