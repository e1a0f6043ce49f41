package com.jetbrains.ide.model.uiautomation

/**
 * The explicit state BeControl.visible holds; while it is unset, neither applies.
 */
enum class ControlVisibility {
  Visible,
  Hidden
}
