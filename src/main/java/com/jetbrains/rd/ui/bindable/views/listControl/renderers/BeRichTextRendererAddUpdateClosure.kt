package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.rd.ide.model.RichTextModel

internal class BeRichTextRendererAddUpdateClosure(private val update: () -> Unit) : (RichTextModel) -> Unit {
    override fun invoke(it: RichTextModel) {
        update()
    }
}
