package com.jetbrains.thinclient.terminal

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.idea.openProject
import com.intellij.openapi.application.Application
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JFrame
import javax.swing.SwingUtilities
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/** A thin client (guest "guest") with the terminal access given (default Disabled) opens a terminal: shows the tab. */
fun main(args: Array<String>) {
  // Set before the project opens, so the demo runs as the guest's client.
  ClientId.localId = ClientId("guest")
  val application = Application(PluginDescriptor.load())
  val project = openProject(application, Files.createDirectories(Path.of(args.getOrElse(0) { "/tmp/demo-project" })))
  // The second argument must name a TerminalAccessLevel constant exactly, or valueOf throws
  // IllegalArgumentException.
  ThinClientPermissionHost.getInstance().terminalAccess.value = TerminalAccessLevel.valueOf(args.getOrElse(1) { "Disabled" })
  // Prints each permission request, for example one made from the no-access tab.
  ThinClientPermissionHost.getInstance().permissionRequests.advise(Lifetime.Eternal) { println("Requested $it") }
  val widget = TerminalToolWindowManager.getInstance(project).createShellWidget(null, null, true, true)
  // Swing components are built and shown on the EDT.
  SwingUtilities.invokeLater {
    JFrame("Terminal").apply { contentPane = widget.component; setSize(520, 240); setLocation(0, 0); isVisible = true }
  }
}
