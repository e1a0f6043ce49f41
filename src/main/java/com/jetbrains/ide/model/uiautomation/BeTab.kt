package com.jetbrains.ide.model.uiautomation

/** One tab of a tabbed view: its name (text and icon), whether the guest may close it, and what it shows. */
class BeTab(val tabName: BeLabel, val closeable: Boolean, val content: BeControl)
