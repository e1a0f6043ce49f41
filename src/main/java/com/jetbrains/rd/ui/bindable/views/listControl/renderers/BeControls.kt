package com.jetbrains.rd.ui.bindable.views.listControl.renderers

object BeControls {
    const val isEditableKey = "isEditable"
}
