package com.jetbrains.ide.model.uiautomation

/**
 * The translucency a BeStyleControl applies to its content.
 */
class BeOpacityModifier(val opacity: Float)
