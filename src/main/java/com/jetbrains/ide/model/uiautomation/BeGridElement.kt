package com.jetbrains.ide.model.uiautomation

/**
 * The alignment is Default unless the element gives another.
 */
class BeGridElement(val content: BeControl, val size: BeUnitSize, val alignment: BeAlignment = BeAlignment.Default)
