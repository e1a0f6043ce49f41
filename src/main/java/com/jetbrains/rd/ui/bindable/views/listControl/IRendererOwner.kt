package com.jetbrains.rd.ui.bindable.views.listControl

import com.jetbrains.ide.model.uiautomation.BeControl

/** A binder whose controls can be shown in cells. */
interface IRendererOwner<T : BeControl> {
  /**
   * RdRendererCache asks once per model class, so the renderer got for the first control of a
   * class serves every control of that class in that cache.
   */
  fun getRenderer(viewModel: T): ITreeGridRenderer<T>
}
