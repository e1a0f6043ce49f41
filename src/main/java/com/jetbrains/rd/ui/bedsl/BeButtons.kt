package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.lifetime.Lifetime

/** An icon button that runs [onClick] when the guest clicks it, while the lifetime lives. */
fun button(icon: IconModel, lifetime: Lifetime, onClick: () -> Unit): BeButton = BeButton().also { button ->
  button.icon.set(icon)
  // When the lifetime ends the advice ends, and later clicks do nothing.
  button.action.click.advise(lifetime) { onClick() }
}
