package com.jetbrains.ide.model.uiautomation

/**
 * It has no constants, so no value of this type can exist.
 */
enum class ArrowOrientation
