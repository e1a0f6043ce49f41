package com.jetbrains.rd.ui.bindable.views.listControl

/** How a cell is painted: selected, focused, or as the editor of the cell. */
data class RdCellSettings(val isSelected: Boolean, val hasFocus: Boolean, val isEditor: Boolean = false)
