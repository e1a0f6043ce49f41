package com.jetbrains.rdserver.vcs

import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.chains.SimpleDiffRequestChain
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.editor.SimpleDiffVirtualFile
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vcs.changes.ChainBackedDiffPreviewProvider
import com.intellij.openapi.vcs.changes.PreviewDiffVirtualFile
import com.intellij.openapi.vfs.VirtualFile

private fun canExtractRequestChain(file: VirtualFile?): Boolean {
    return file is SimpleDiffVirtualFile || file is ChainDiffVirtualFile || file is PreviewDiffVirtualFile
}

private fun extractRequestChain(file: VirtualFile?): DiffRequestChain? {
    return when (file) {
        is SimpleDiffVirtualFile -> SimpleDiffRequestChain(file.request)
        is ChainDiffVirtualFile -> file.chain
        is PreviewDiffVirtualFile -> (file.provider as? ChainBackedDiffPreviewProvider)?.createDiffRequestChain()
        else -> null
    }
}

fun getDiffEditorTabName(tabName: String): String {
    if (tabName.length < 30) return tabName
    // Prefer the first word when it is short enough to fit the tab
    val space = tabName.indexOf(' ')
    if (space in 1..29) {
        return tabName.substring(0, space)
    }
    return StringUtil.shortenTextWithEllipsis(tabName, 30, 0)
}
