package com.jetbrains.rd.ui.bindable.views.listControl

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

/** A binder whose controls can also be used as an action (e.g. from a menu or the keyboard). */
interface IActionOwner<T : BeControl> {
  /**
   * The lifetime comes first here, unlike ViewBinder.bind.
   */
  fun getAction(lifetime: Lifetime, viewModel: T): AnAction
}
