package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

internal class ToolbarViewControlBindClosure3(val addActionControl: (lt: Lifetime, value: BeControl) -> Unit) :
  Function3<Lifetime, Int, BeControl, Unit> {
  override fun invoke(lt: Lifetime, i: Int, control: BeControl) {
    // The index is ignored; only the lifetime and control reach the callback.
    addActionControl(lt, control)
  }
}
