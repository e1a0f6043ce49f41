package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.ControlVisibility

internal class BeDynamicContentRendererAddUpdateClosure1x1(
    private val update: () -> Unit,

    ) : (ControlVisibility) -> Unit {
    override fun invoke(it: ControlVisibility) = update()

}
