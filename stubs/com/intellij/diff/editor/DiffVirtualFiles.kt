// Stand-in for the IDE's diff files: a diff opened in an editor tab is a virtual file holding its request or its chain.
package com.intellij.diff.editor

import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.requests.DiffRequest
import com.intellij.openapi.vfs.VirtualFile

abstract class DiffVirtualFileBase(override val name: String) : VirtualFile() {
  override val path: String get() = "/diff/$name"
  override val url: String get() = "diff://$path"
  override fun contentsToByteArray(): ByteArray = ByteArray(0)
}

class SimpleDiffVirtualFile(val request: DiffRequest) : DiffVirtualFileBase(request.title ?: "Diff")

class ChainDiffVirtualFile(val chain: DiffRequestChain, name: String) : DiffVirtualFileBase(name)
