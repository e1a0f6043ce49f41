package com.jetbrains.ide.model.uiautomation

/**
 * Horizontal lays a grid's items out in a row, Vertical in a column.
 */
enum class GridOrientation { Horizontal, Vertical }
