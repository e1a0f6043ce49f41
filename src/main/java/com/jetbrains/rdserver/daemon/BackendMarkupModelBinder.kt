package com.jetbrains.rdserver.daemon

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSettingListener
import com.intellij.codeInsight.daemon.impl.analysis.HighlightingSettingsPerFile
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.platform.daemon.toModel
import com.jetbrains.rd.util.Boxed
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.reflect.KMutableProperty1

class BackendMarkupModelBinder : BackendProtocolMarkupModelExtensionHandler {
    override fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor) {
        val markupModel = if (contributor is BackendEditorMarkupModelContributor) {
            contributor.editor.markupModel as MarkupModelEx
        } else {
            (DocumentMarkupModel.forDocument(contributor.document, contributor.project, true) as MarkupModelEx?)
                ?: return
        }

        contributor.bind(lifetime, markupModel)
    }

    internal fun BackendMarkupModelContributor.bind(lifetime: Lifetime, markupModel: MarkupModelEx) {
        val listener = BackendMarkupModelBinderBindListenerClosure(this)

        // add all highlighters in batches
        markupModel.allHighlighters.asIterable().chunked(200).forEach { addOrUpdateRangeMarkers(it) }
        markupModel.addMarkupModelListener(lifetime.createNestedDisposable(), listener)

        // IDEA highlighting settings
        val isUpdatingSettings = Boxed(false)
        val property = protocolMarkupModel.daemon.settings
        PsiDocumentManager.getInstance(session.project).getPsiFile(document)
                ?.let { psiFile ->
                    // guard against re-entrant settings updates
                    require(!isUpdatingSettings.value)
                    isUpdatingSettings.value = true
                    try {
                        val fileHighlightingSetting = HighlightingSettingsPerFile.getInstance(session.project)
                                .getHighlightingSettingForRoot(psiFile)
                        property.set(fileHighlightingSetting.toModel())
                    } finally {
                        isUpdatingSettings.value = false
                    }
                }
        property.advise(lifetime, BackendMarkupModelBinderBindClosure3(isUpdatingSettings, this, property))

        val connection = session.project.messageBus.connect(lifetime.createNestedDisposable())
        connection.subscribe(FileHighlightingSettingListener.SETTING_CHANGE, FileHighlightingSettingListener { settingsRoot, setting ->
            // apply settings only if the changed root belongs to this document's file
            val currentFile = PsiDocumentManager.getInstance(session.project).getPsiFile(document) ?: return@FileHighlightingSettingListener
            if (settingsRoot.containingFile != currentFile) return@FileHighlightingSettingListener

            // guard against re-entrant settings updates
            require(!isUpdatingSettings.value)
            isUpdatingSettings.value = true
            try {
                val old = property.valueOrNull
                val new = setting.toModel()
                if (old?.state != new.state) property.set(new)
            } finally {
                isUpdatingSettings.value = false
            }
        })
    }
}
