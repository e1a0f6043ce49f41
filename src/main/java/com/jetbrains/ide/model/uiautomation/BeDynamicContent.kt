package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.OptProperty

/** A place whose control the other side replaces while it is shown. */
class BeDynamicContent : BeControl() {
  /**
   * Unset shows nothing; setting it replaces the control shown before.
   */
  val content: IOptProperty<BeControl> = OptProperty()
}
