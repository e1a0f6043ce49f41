package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.inline.completion.InlineCompletionContext
import com.jetbrains.rdserver.daemon.BackendEditorMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor

internal class BackendCompletionInlayModelExtensionHandlerConsumeClosure : (Unit) -> Unit {
  val contributor: BackendMarkupModelContributor

  constructor(contributor: BackendMarkupModelContributor) {
    this.contributor = contributor
  }

  override operator fun invoke(it: Unit) {
    InlineCompletionContext.resetInlineCompletionContext((contributor as BackendEditorMarkupModelContributor).editor)
  }

}
