package com.jetbrains.rd.ui.bindable.views.listControl.renderers

internal class BeArrowRendererAddUpdateClosure(
    private val update: () -> Unit,

    ) : (Unit) -> Unit {
    override fun invoke(it: Unit) = update()

}
