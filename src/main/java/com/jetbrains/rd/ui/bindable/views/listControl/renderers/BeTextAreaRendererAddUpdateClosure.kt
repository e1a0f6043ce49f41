package com.jetbrains.rd.ui.bindable.views.listControl.renderers

internal class BeTextAreaRendererAddUpdateClosure(private val update: () -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        update()
    }
}
