package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.presentation.PresentationListener
import com.intellij.codeInsight.inline.completion.InlineCompletionContext
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.connection.JoinedGuest
import com.jetbrains.rdserver.daemon.BackendMarkupModelHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.awt.Component
import javax.swing.JButton

class InlaysTest {
  @Test
  fun `the guest's editor drops its inline completion while it is open`() {
    val guest = JoinedGuest("val x = 1\n")
    val editor = EditorImpl(FileDocumentManager.getInstance().getDocument(guest.file), "guest")
    // A context exists first, so the reset has something to drop.
    InlineCompletionContext.initOrGetInlineCompletionContext(editor)
    // This model is bound to the given editor, not only its document.
    val model = BackendMarkupModelHost.getInstance(guest.session).getMarkupModel(editor.document, editor)
    model.inlineCompletionResets.fire(Unit)
    assertNull(InlineCompletionContext.getOrNull(editor))

    Disposer.dispose(editor.disposable)  // the editor was released: its model is no longer bound, nor kept
    // A fresh context now survives the reset, which shows the released editor's model stopped
    // listening.
    InlineCompletionContext.initOrGetInlineCompletionContext(editor)
    model.inlineCompletionResets.fire(Unit)
    assertNotNull(InlineCompletionContext.getOrNull(editor))
    // A later lookup for the same editor yields a new model.
    assertNotSame(model, BackendMarkupModelHost.getInstance(guest.session).getMarkupModel(editor.document, editor))
    guest.application.exit()
  }

  @Test
  fun `a block inlay's component is transferred by a registered manager while it is registered`() {
    // The extension lives only as long as this disposable; disposing it unregisters the manager.
    val registration = Disposable {}
    BackendBlockInlayTransferManager.EP.point.registerExtension(object : BackendBlockInlayTransferManager {
      override fun transferComponent(component: Component, lifetime: Lifetime) =
        (component as? JButton)?.let { BeButton().apply { text.set(it.text) } }
    }, registration)
    val controls = BackendBlockInlayTransferManager.EP.extensionList.map { it.transferComponent(JButton("Run"), Lifetime.Eternal) }
    assertEquals("Run", (controls.single() as BeButton).text.value)
    Disposer.dispose(registration)
    // With its registration disposed no manager is left, so the list is empty.
    assertEquals(0, BackendBlockInlayTransferManager.EP.extensionList.size)
  }

  @Test
  fun `each inlay keeps its own presentation listener`() {
    // Two separate inlays, each holding its own user data.
    val first = object : UserDataHolderBase(), Inlay<Any> {}
    val second = object : UserDataHolderBase(), Inlay<Any> {}
    val listener = object : PresentationListener {}
    // Setting the listener on one inlay leaves the other without one.
    first.listener = listener
    assertSame(listener, first.listener)
    assertNull(second.listener)
  }
}
