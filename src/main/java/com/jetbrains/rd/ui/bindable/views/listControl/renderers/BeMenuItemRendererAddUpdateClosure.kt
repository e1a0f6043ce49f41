package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl

internal class BeMenuItemRendererAddUpdateClosure(private val update: () -> Unit) : (BeControl) -> Unit {
    override fun invoke(it: BeControl) {
        update()
    }
}
