package com.jetbrains.rdserver.daemon.highlighters.lineMarkers

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.ActiveGutterRenderer
import com.intellij.openapi.editor.markup.HighlighterLayer
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.Key
import com.jetbrains.ide.model.popups.RdGutterMarkPopupWindowContext
import com.jetbrains.rd.ide.model.LineMarkerActionEvent
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.clientId
import com.jetbrains.rdserver.connection.JoinedGuest
import com.jetbrains.rdserver.daemon.BackendMarkupModelHost
import com.jetbrains.rdserver.ui.popup.getPopupContextKey
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent

class LineMarkerActionTest {
  @Test
  fun `a guest's click on a gutter mark runs the mark's action in the guest's editor on the host`() {
    val guest = JoinedGuest("val x = 1\nval y = 2\n")
    val guestId = UserManager.getInstance(guest.project).users.single().clientId
    // Opened under the guest's id, so the editor is the guest's and not the host's.
    val guestEditor = ClientId.withClientId(guestId) {
      (FileEditorManager.getInstance(guest.project).openFile(guest.file, true).single() as TextEditor).editor
    }
    val clicks = ArrayList<Pair<Editor, MouseEvent>>()
    val document = FileDocumentManager.getInstance().getDocument(guest.file)
    val highlighter = DocumentMarkupModel.forDocument(document, guest.project, true)!!
      .addRangeHighlighter(null, 10, 19, HighlighterLayer.SYNTAX) as RangeHighlighterEx
    // An ActiveGutterRenderer, the kind whose doAction receives the click.
    highlighter.lineMarkerRenderer = object : ActiveGutterRenderer, LineMarkerRendererEx {
      override val position = LineMarkerRendererEx.Position.LEFT
      override fun doAction(editor: Editor, e: MouseEvent) { clicks += editor to e }
    }
    // Created after the highlighter exists, so the model holds exactly the one key that single()
    // takes below.
    val model = BackendMarkupModelHost.getInstance(guest.session).getMarkupModel(document)

    // Fired under the guest's id so the action reaches the guest's editor.
    ClientId.withClientId(guestId) { model.lineMarkerActions.fire(LineMarkerActionEvent(model.highlighters.keys.single())) }
    assertSame(guestEditor, clicks.single().first)
    // The mouse event passed on names the gutter as its source.
    assertSame(guestEditor.gutter, clicks.single().second.source)
    @Suppress("UNCHECKED_CAST")
    val context = guestEditor.component.getClientProperty(getPopupContextKey() as Key<*>) as RdGutterMarkPopupWindowContext
    // The popup context is anchored at the mark's start offset.
    assertEquals(10, context.offset)
    guest.application.exit()
  }
}
