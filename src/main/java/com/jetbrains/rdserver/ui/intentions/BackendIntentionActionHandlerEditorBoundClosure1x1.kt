package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.ide.model.popups.RdPopupMenuSessionParameters
import com.jetbrains.rdserver.core.RemoteProjectSession
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the intentions for [editor] inside a read action that waits until the
 * documents of the session's project are committed.
 */
internal class BackendIntentionActionHandlerEditorBoundClosure1x1 internal constructor(
    private val session: RemoteProjectSession,
    private val parameters: RdPopupMenuSessionParameters,
    private val editor: Editor,
) : suspend (CoroutineScope) -> Pair<ShowIntentionsPass.IntentionsInfo, PsiFile?> {

    override suspend fun invoke(scope: CoroutineScope): Pair<ShowIntentionsPass.IntentionsInfo, PsiFile?> {
        return constrainedReadAction(
            ReadConstraint.withDocumentsCommitted(session.project),
            action = BackendIntentionActionHandlerEditorBoundClosure1x1x1(parameters, editor, session),
        )
    }
}
