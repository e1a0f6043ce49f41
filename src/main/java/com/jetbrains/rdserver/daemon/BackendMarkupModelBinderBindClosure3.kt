package com.jetbrains.rdserver.daemon

import com.intellij.codeInsight.daemon.impl.analysis.HighlightingSettingsPerFile
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rd.ide.model.RdHighlightingSettings
import com.jetbrains.rd.platform.daemon.fromModel
import com.jetbrains.rd.util.Boxed
import com.jetbrains.rd.util.reactive.IOptProperty

/** A level the client sets in the model reaches the host's file, unless the host's own change is being sent. */
internal class BackendMarkupModelBinderBindClosure3(private val isUpdatingSettings: Boxed<Boolean>,
                                                    private val contributor: BackendMarkupModelContributor,
                                                    private val property: IOptProperty<RdHighlightingSettings>) : (RdHighlightingSettings) -> Unit {
  override fun invoke(value: RdHighlightingSettings) {
    // Set while the host's own change goes into the model, so that echo isn't written back.
    if (isUpdatingSettings.value) return
    // A document with no PSI file is skipped.
    val psiFile = PsiDocumentManager.getInstance(contributor.session.project).getPsiFile(contributor.document) ?: return
    val settings = HighlightingSettingsPerFile.getInstance(contributor.session.project)
    // Writes only on a real change, so an equal value fires no settings change.
    if (settings.getHighlightingSettingForRoot(psiFile) != value.fromModel()) settings.setHighlightingSettingForRoot(psiFile, value.fromModel())
  }
}
