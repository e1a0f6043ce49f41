package com.jetbrains.ide.model.uiautomation

/**
 * Paired with a value in BeUnitSize to size a grid element.
 */
enum class BeSizingType { Fit, Fill }
