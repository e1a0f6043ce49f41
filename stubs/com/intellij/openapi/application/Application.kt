// Stand-in for the IDE's application: the plug-in's application services, its projects and its log.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.EdtInvocationManager
import java.awt.GraphicsEnvironment
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import javax.swing.SwingUtilities

class Application(val plugin: PluginDescriptor) : ComponentManager(plugin.applicationServices) {
  private val exited = CountDownLatch(1)
  val openProjects: MutableList<Project> = CopyOnWriteArrayList()

  init {
    val log = PathManager.getLogPath().resolve("idea.log")
    Files.createDirectories(log.parent)
    Logger.sink = { line ->
      System.err.println(line)
      synchronized(this) { Files.writeString(log, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND) }
    }
    ApplicationManager.setApplication(this)
  }

  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()

  fun assertIsDispatchThread() = check(EdtInvocationManager.getInstance().isEventDispatchThread()) { "Access is allowed from the event dispatch thread only" }

  /**
   * No modality state here, so the runnable can run while a modal dialog is open. The IDE's
   * invokeLater avoids that by default.
   */
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  fun invokeAndWait(runnable: Runnable) = EdtInvocationManager.getInstance().invokeAndWait(runnable)

  fun exit() {
    openProjects.forEach { Disposer.dispose(it) }
    Disposer.dispose(this)
    ApplicationManager.setApplication(null)
    exited.countDown()
  }

  fun waitForExit() = exited.await()
}

/** Where the IDE keeps its settings and logs (idea.config.path, idea.log.path). */
object PathManager {
  private val home: Path get() = Path.of(System.getProperty("user.home"), ".cwm-ide")

  @JvmStatic fun getConfigPath(): Path = System.getProperty("idea.config.path")?.let { Path.of(it) } ?: home.resolve("config")

  @JvmStatic fun getLogPath(): Path = System.getProperty("idea.log.path")?.let { Path.of(it) } ?: home.resolve("log")
}
