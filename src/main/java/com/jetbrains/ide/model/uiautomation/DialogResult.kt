package com.jetbrains.ide.model.uiautomation

/** How a dialog or popup was closed. */
enum class DialogResult { OK, CANCEL }
