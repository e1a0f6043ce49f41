package com.jetbrains.ide.model.uiautomation

/**
 * By default it is shown as a tree, with no host context menu.
 */
class BeTreeConfiguration(val showAsList: Boolean = false, val backendContextMenu: BeBackendContextMenu? = null)
