package com.jetbrains.rdserver.internal

import com.intellij.idea.openProject
import com.intellij.util.ui.EdtInvocationManager
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rdserver.ui.RdServerEdtInvocationManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class NoStartPropertyTest {
  @Test
  fun `without the properties the host is set up and nothing starts`() {
    val ide = TestIde()
    val application = ide.start()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))

    // Even with no start property, the rd logger factory and EDT manager are installed at start.
    assertSame(IdeaRdLoggerFactor, Statics.of(ILoggerFactory::class).get())
    assertTrue(EdtInvocationManager.getInstance() is RdServerEdtInvocationManager)
    // Nothing is logged while starting, so the log below holds only the one warning.
    assertEquals("", ide.log())
    assertFalse(project.isDisposed)
    getLogger("rd.test").log(com.jetbrains.rd.util.LogLevel.Warn, "reaches the IDE log", null)
    // An rd logger warning reaches the IDE log as level, category, then message.
    assertEquals("WARN - rd.test - reaches the IDE log\n", ide.log())
    application.exit()
  }
}
