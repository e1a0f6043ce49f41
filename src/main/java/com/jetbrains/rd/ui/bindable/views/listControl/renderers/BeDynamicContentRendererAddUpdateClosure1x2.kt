package com.jetbrains.rd.ui.bindable.views.listControl.renderers

internal class BeDynamicContentRendererAddUpdateClosure1x2(
    private val update: () -> Unit,

    ) : (Boolean) -> Unit {
    /**
     * The value is ignored; any change repaints.
     */
    override fun invoke(it: Boolean) = update()

}
