package com.jetbrains.rdserver.followMe

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.openProject
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.AcceptedFrame
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.clientId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.answerJoinDialog
import com.jetbrains.rdserver.connection.joinAsGuest
import com.jetbrains.rdserver.internal.TestIde
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class FollowMeTest {
  @Test
  fun `the host follows a joined guest's editor until it goes elsewhere, stops, or the guest leaves`() {
    val ide = TestIde()
    val application = ide.startListening()
    val folder = Files.createDirectories(ide.home.resolve("demo"))
    // Each file holds 200 characters ("text " 40 times), so caret offsets 42, 7 and 3 are all in
    // range.
    val (a, b, c) = listOf("a.txt", "b.txt", "c.txt").map {
      LocalFileSystem.getInstance().findFileByPath(Files.writeString(folder.resolve(it), "text ".repeat(40)).toString())!!
    }
    val project = openProject(application, folder)
    val users = UserManager.getInstance(project)
    val guest = LifetimeDefinition()
    val channel = joinAsGuest(ide.port, "Alice", guest)
    answerJoinDialog(ok = true)
    // Blocks until the host's answer to the join comes back as an accepted frame.
    assertInstanceOf(AcceptedFrame::class.java, runBlocking { channel.receiveSingleFrame() })
    // Only joined guests are listed here: Alice is the single entry.
    val alice = users.users.single()
    val host = ClientId.localId
    // Runs a FileEditorManager call as the given client, so each client sees its own editors.
    fun <T> editors(client: ClientId, action: FileEditorManager.() -> T) = ClientId.withClientId(client) { FileEditorManager.getInstance(project).action() }
    fun Editor.file() = FileDocumentManager.getInstance().getFile(document)

    // From here the host mirrors Alice's editor and caret into its own.
    users.startFollowing(alice)
    val aliceEditor = (editors(alice.clientId) { openFile(a, true).single() } as TextEditor).editor
    aliceEditor.caretModel.moveToOffset(42)
    val hostEditor = editors(host) { selectedTextEditor }!!
    assertEquals(a, hostEditor.file())
    assertEquals(42, hostEditor.caretModel.offset)
    assertTrue("* who: $host" in FollowMeManager.getInstance(project).dump())

    editors(host) { openFile(b, true) }  // the host goes elsewhere itself: it follows no more
    assertNull(users.lead.value)
    aliceEditor.caretModel.moveToOffset(7)
    // Alice's later caret moves no longer reach the host, which keeps 42.
    assertEquals(42, hostEditor.caretModel.offset)

    users.startFollowing(alice)  // the follower is brought to the leader's editor at once
    assertEquals(a, editors(host) { selectedTextEditor }!!.file())
    assertEquals(7, hostEditor.caretModel.offset)
    users.stopFollowing()
    aliceEditor.caretModel.moveToOffset(3)
    // After stopFollowing, Alice's move to 3 does not reach the host.
    assertEquals(7, hostEditor.caretModel.offset)

    users.startFollowing(alice)  // full sync: each follows the other, so the host going elsewhere takes Alice along
    // After requestFollowing(alice, true), both sides report full sync.
    users.requestFollowing(alice, true)
    assertTrue(users.isFullSyncWith(alice))
    assertTrue(ClientFollowMeManager.getInstance(ClientSessionsManager.getProjectSession(project, host)!!).isFullSyncWithAny())
    editors(host) { openFile(c, true) }
    // The host still follows Alice, while Alice is taken to c.
    assertEquals(alice, users.lead.value)
    assertEquals(c, editors(alice.clientId) { selectedTextEditor }!!.file())

    guest.terminate()
    // Leaving is asynchronous, so this waits up to about five seconds for the user list to empty.
    // Then no lead or followers remain.
    repeat(100) { if (users.users.isNotEmpty()) Thread.sleep(50) }
    assertNull(users.lead.value)
    assertEquals(emptyList<Any>(), users.followers.toList())
    application.exit()
  }
}
