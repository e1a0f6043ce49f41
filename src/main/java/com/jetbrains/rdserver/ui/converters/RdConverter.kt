package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** Turns a Swing component into the control a guest shows, kept up to date while the lifetime lives. */
interface RdConverter<T : JComponent> {
  /**
   * Tracking between the component and the returned control stops when the lifetime ends.
   */
  fun convert(component: T, trackOptions: TrackOptions, lifetime: Lifetime): BeControl
}
