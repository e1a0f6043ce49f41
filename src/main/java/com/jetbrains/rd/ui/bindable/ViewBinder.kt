package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** Makes the Swing view of a protocol control, kept bound to the model while the lifetime lives. */
interface ViewBinder<T : BeControl> {
  /**
   * Each call makes a new component, and the model's handlers on it are added with the given
   * lifetime.
   */
  fun bind(viewModel: T, lifetime: Lifetime): JComponent
}
