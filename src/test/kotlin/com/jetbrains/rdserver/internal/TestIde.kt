package com.jetbrains.rdserver.internal

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.application.Application
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

/** The IDE stand-in with its config and log folders in a fresh temporary folder. */
class TestIde {
  val home: Path = Files.createTempDirectory("cwm-ide")
  val logFile: Path = home.resolve("log/idea.log")
  /**
   * The port is lazy so only tests that listen take one. The socket is closed at once, leaving the
   * port free for the IDE to bind.
   */
  val port: Int by lazy { ServerSocket(0).use { it.localPort } }

  /**
   * These properties are set at construction, so a TestIde must exist before its application
   * starts.
   */
  init {
    System.setProperty("idea.config.path", home.resolve("config").toString())
    System.setProperty("idea.log.path", home.resolve("log").toString())
  }

  fun start(): Application = Application(PluginDescriptor.load())

  /** Starts the IDE with its projects listening for guests on localhost at [port]. */
  fun startListening(): Application {
    System.setProperty(RdServerOnProjectOpen.listenOnProjectOpenPortProperty, port.toString())
    System.setProperty(RdServerOnProjectOpen.listenOnInterfaceProperty, "localhost")
    return start()
  }

  /**
   * Before anything is logged the file may not exist, and that reads as an empty log.
   */
  fun log(): String = if (Files.exists(logFile)) Files.readString(logFile) else ""
}
