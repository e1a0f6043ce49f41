package com.jetbrains.ide.model.uiautomation

/**
 * A grid element's size: how it is sized, and the value for that sizing.
 */
class BeUnitSize(val unit: BeSizingType, val value: Int)
