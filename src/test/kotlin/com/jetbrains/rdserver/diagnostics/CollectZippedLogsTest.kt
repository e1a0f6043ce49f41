package com.jetbrains.rdserver.diagnostics

import com.intellij.idea.openProject
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.ui.Messages
import com.jetbrains.rdserver.internal.TestIde
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipFile
import javax.swing.SwingUtilities

class CollectZippedLogsTest {
  @Test
  fun `collect logs zips the log folder after the confirmation, and nothing when cancelled`() {
    val ide = TestIde()
    val application = ide.start()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    Files.writeString(ide.logFile, "INFO - started\n")
    Files.writeString(ide.logFile.resolveSibling("extra.log"), "more")
    val action = ActionManager.getInstance().getAction("CodeWithMe.CollectZippedLogs")!!
    // Answers the confirmation with the given button, then runs the action on the EDT and waits
    // for it to return.
    fun collect(answer: Int) {
      Messages.setTestDialog { answer }
      SwingUtilities.invokeAndWait { action.actionPerformed(AnActionEvent(project, Presentation(), "")) }
    }
    // Every zip path the action has logged so far, one per completed collection.
    fun collected() = Regex("logs collected to (.+)").findAll(ide.log()).map { Path.of(it.groupValues[1].trim()) }.toList()

    collect(Messages.CANCEL)
    // Gives a cancelled run a moment to log a path before checking that none appeared.
    Thread.sleep(500)
    assertEquals(emptyList<Path>(), collected())

    collect(Messages.OK)
    // The path can appear after actionPerformed returns, so this waits up to about five seconds
    // (100 × 50 ms).
    repeat(100) { if (collected().isEmpty()) Thread.sleep(50) }
    val zip = collected().single()
    // The zip holds exactly the files of the log folder, by name.
    ZipFile(zip.toFile()).use { assertEquals(setOf("idea.log", "extra.log"), it.entries().asSequence().map { e -> e.name }.toSet()) }
    assertFalse(ide.log().contains("ERROR"))
    application.exit()
  }
}
