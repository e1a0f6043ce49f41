// Stand-in for the IDE's tool window view-model extractor: an extension that shows a tool window to a client its own way.
package com.intellij.ui.viewModel.extraction

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.extensions.ExtensionPointName

interface ToolWindowViewModelExtractor {
  fun isApplicable(toolWindowId: String, clientId: ClientId): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<ToolWindowViewModelExtractor>("com.intellij.toolWindowViewModelExtractor")
  }
}
