package com.jetbrains.rdserver.daemon

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.codeInsight.daemon.impl.analysis.HighlightingSettingsPerFile
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rd.ide.model.RdHighlightingSettings
import com.jetbrains.rd.ide.model.RdHighlightingState
import com.jetbrains.rdserver.connection.JoinedGuest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class MarkupModelBinderTest {
  @Test
  fun `host highlighters and level reach the guest's model, and a level set in the model reaches the host`() {
    val guest = JoinedGuest("val x = 1\n")
    val document = FileDocumentManager.getInstance().getDocument(guest.file)
    val hostMarkup = DocumentMarkupModel.forDocument(document, guest.project, true)!!
    // Added before the guest's model exists, so it must be copied in when the model is created.
    val early = hostMarkup.addRangeHighlighter("KEYWORD", 0, 3, HighlighterLayer.SYNTAX)
    val model = BackendMarkupModelHost.getInstance(guest.session).getMarkupModel(document)
    // Repeated lookups return the same model for a document.
    assertSame(model, BackendMarkupModelHost.getInstance(guest.session).getMarkupModel(document))

    assertEquals(listOf(0 to 3), model.highlighters.values.map { it.start to it.end })
    val error = hostMarkup.addRangeHighlighter("ERROR", 4, 5, HighlighterLayer.ERROR)
    // Highlighters added later appear in the model at once, after the existing one.
    assertEquals(listOf("KEYWORD", "ERROR"), model.highlighters.values.map { it.textAttributesKey })
    hostMarkup.removeHighlighter(early)
    assertEquals(listOf(4 to 5), model.highlighters.values.map { it.start to it.end })
    // With default settings the level starts at Inspections.
    assertEquals(RdHighlightingState.Inspections, model.daemon.settings.valueOrNull!!.state)

    val settings = HighlightingSettingsPerFile.getInstance(guest.project)
    val psiFile = PsiDocumentManager.getInstance(guest.project).getPsiFile(document)!!
    // Syntax set on the guest's side becomes SKIP_INSPECTION on the host; SKIP_HIGHLIGHTING set on
    // the host comes back as None.
    model.daemon.settings.set(RdHighlightingSettings(RdHighlightingState.Syntax))
    assertEquals(FileHighlightingSetting.SKIP_INSPECTION, settings.getHighlightingSettingForRoot(psiFile))
    settings.setHighlightingSettingForRoot(psiFile, FileHighlightingSetting.SKIP_HIGHLIGHTING)
    assertEquals(RdHighlightingState.None, model.daemon.settings.valueOrNull!!.state)

    guest.guestLifetime.terminate()  // the guest left: the host's markup is no longer mirrored
    // Disposal lags the socket close; waits up to 5 s.
    repeat(100) { if (!guest.session.isDisposed) Thread.sleep(50) }
    hostMarkup.removeHighlighter(error)
    // The removal is no longer mirrored, so the error highlighter stays.
    assertEquals(1, model.highlighters.size)
    guest.application.exit()
  }
}
