package com.jetbrains.rdserver.followMe

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.openProject
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rdserver.internal.TestIde
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Files

class FollowMeRulesTest {
  @Test
  fun `a guest following the host is not taken to a file held in memory only, and no one follows itself`() {
    val ide = TestIde()
    val application = ide.start()
    val folder = Files.createDirectories(ide.home.resolve("demo"))
    val file = LocalFileSystem.getInstance().findFileByPath(Files.writeString(folder.resolve("a.txt"), "text").toString())!!
    val project = openProject(application, folder)
    // The follower is known by id only, and no guest connects in this test.
    val guest = ClientId("Guest-1")
    val followMe = FollowMeManager.getInstance(project)
    // The order is follower, then leader: the guest follows the local host.
    followMe.registerFollower(guest, ClientId.localId)
    fun guestFile() = ClientId.withClientId(guest) { FileEditorManager.getInstance(project).selectedEditor?.file }

    // A LightVirtualFile lives only in memory, so the follower's selection stays empty instead of
    // moving to it.
    FileEditorManager.getInstance(project).openFile(LightVirtualFile("scratch.txt", "text"), true)
    assertNull(guestFile())
    FileEditorManager.getInstance(project).openFile(file, true)
    assertEquals(file, guestFile())
    // A client cannot be registered as its own leader.
    assertThrows<IllegalArgumentException> { followMe.registerFollower(guest, guest) }
    application.exit()
  }

  @Test
  fun `maps flowing into each other take each change once`() {
    val numbers = ViewableMap<String, Int>()
    val texts = ViewableMap<String, String>()
    // Each map writes into the other, but a change is passed on only once. texts["b"] = "xyz"
    // gives numbers["b"] = 3, and texts["b"] stays "xyz" instead of becoming "#3".
    numbers.flowInto(Lifetime.Eternal, texts) { "#$it" }
    texts.flowInto(Lifetime.Eternal, numbers) { it.length }
    numbers["a"] = 1
    texts["b"] = "xyz"
    assertEquals(mapOf("a" to "#1", "b" to "xyz"), texts.toMap())
    assertEquals(mapOf("a" to 1, "b" to 3), numbers.toMap())
    // Removals flow across too.
    numbers.remove("a")
    assertEquals(setOf("b"), texts.keys)
  }
}
