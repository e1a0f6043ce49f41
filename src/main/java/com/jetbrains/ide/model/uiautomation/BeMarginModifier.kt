package com.jetbrains.ide.model.uiautomation

/**
 * Wraps a margin so a BeStyleControl can hold null when it has none.
 */
class BeMarginModifier(val margin: BeMargin)
