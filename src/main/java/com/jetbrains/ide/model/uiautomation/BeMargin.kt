package com.jetbrains.ide.model.uiautomation

/**
 * Space on each side, in the order left, top, right, bottom.
 */
class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)
