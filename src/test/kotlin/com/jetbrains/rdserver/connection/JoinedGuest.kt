package com.jetbrains.rdserver.connection

import com.intellij.idea.openProject
import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.platform.codeWithMe.protocol.channel.frame.AcceptedFrame
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.clientId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.internal.TestIde
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertInstanceOf
import java.nio.file.Files

/** The IDE stand-in with a project holding [file] (of [text]) and a guest admitted through the program. */
class JoinedGuest(text: String, name: String = "Alice") {
  /**
   * Terminating this lifetime closes the guest's socket, which makes the guest leave.
   */
  val guestLifetime = LifetimeDefinition()
  val application: Application
  val project: Project
  val file: VirtualFile
  val session: RemoteProjectSession

  init {
    val ide = TestIde()
    application = ide.startListening()
    val folder = Files.createDirectories(ide.home.resolve("demo"))
    // Written to disk first, then resolved; !! fails at once if the file cannot be found.
    file = LocalFileSystem.getInstance().findFileByPath(Files.writeString(folder.resolve("a.txt"), text).toString())!!
    project = openProject(application, folder)
    val channel = joinAsGuest(ide.port, name, guestLifetime)
    answerJoinDialog(ok = true)
    // The join must end in an accepted frame, or construction fails.
    assertInstanceOf(AcceptedFrame::class.java, runBlocking { channel.receiveSingleFrame() })
    // single() requires the admitted guest to be the project's only user.
    val guest = UserManager.getInstance(project).users.single()
    session = ClientSessionsManager.getProjectSession(project, guest.clientId) as RemoteProjectSession
  }
}
