// Stand-in for the IDE's diff preview files: the diff of the change selected in a VCS view, made by its preview provider.
package com.intellij.openapi.vcs.changes

import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.editor.DiffVirtualFileBase

interface DiffPreviewProvider

interface ChainBackedDiffPreviewProvider : DiffPreviewProvider {
  fun createDiffRequestChain(): DiffRequestChain?
}

class PreviewDiffVirtualFile(val provider: DiffPreviewProvider) : DiffVirtualFileBase("Diff Preview")
