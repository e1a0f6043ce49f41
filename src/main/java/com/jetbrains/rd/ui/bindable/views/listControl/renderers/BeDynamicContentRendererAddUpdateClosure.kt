package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.ViewRegistry
import com.jetbrains.rd.util.lifetime.Lifetime

internal class BeDynamicContentRendererAddUpdateClosure(
    private val lifetime: Lifetime,
    private val renderer: BeDynamicContentRenderer,
    private val update: () -> Unit,

    ) : (BeControl) -> Unit {
    override fun invoke(it: BeControl) {
        it.visible.change.advise(lifetime, BeDynamicContentRendererAddUpdateClosure1x1(update))
        it.enabled.change.advise(lifetime, BeDynamicContentRendererAddUpdateClosure1x2(update))

        ViewRegistry.getInstance(renderer.project).getRenderer(it)?.addUpdate(it, lifetime, update)
        update()

    }

}
