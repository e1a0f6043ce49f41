package com.jetbrains.rdserver.daemon.inlays

import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendEditorMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendProtocolMarkupModelExtensionHandler

/** A client's editor drops its inline completion: so does the host's editor it shows. */
class BackendCompletionInlayModelExtensionHandler : BackendProtocolMarkupModelExtensionHandler {
  override fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor) {
    // Only an editor's model has an editor whose completion can be dropped; document models are
    // skipped.
    if (contributor !is BackendEditorMarkupModelContributor) return
    contributor.protocolMarkupModel.inlineCompletionResets.advise(lifetime, BackendCompletionInlayModelExtensionHandlerConsumeClosure(contributor))
  }
}
