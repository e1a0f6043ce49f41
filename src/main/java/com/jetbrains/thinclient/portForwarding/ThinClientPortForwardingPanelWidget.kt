package com.jetbrains.thinclient.portForwarding

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdForwardedPort
import com.jetbrains.codeWithMe.model.RdPortForwardingSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import java.awt.BorderLayout
import javax.swing.DefaultListModel
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel

/** The ports a port-forwarding session of the project forwards from the host to this machine, kept current while the lifetime lives. */
class ThinClientPortForwardingPanelWidget(val project: Project, lifetime: Lifetime, session: RdPortForwardingSession) : JPanel(BorderLayout()) {
  val ports = DefaultListModel<String>()

  init {
    add(JLabel(PlatformFrontendSplitBundle.message("port.forwarding.panel.title")), BorderLayout.NORTH)
    add(JList(ports), BorderLayout.CENTER)
    // Each event is applied at its index, so the list keeps the session's order until the lifetime
    // ends.
    session.ports.advise(lifetime) { event ->
      when (event) {
        is IViewableList.Event.Add -> ports.add(event.index, presentation(event.newValue))
        is IViewableList.Event.Update -> ports.set(event.index, presentation(event.newValue))
        is IViewableList.Event.Remove -> ports.remove(event.index)
      }
    }
  }

  /**
   * The ports are passed as strings so the message shows 8080, not a grouped 8,080.
   */
  private fun presentation(port: RdForwardedPort) =
    PlatformFrontendSplitBundle.message("port.forwarding.port", port.hostPort.toString(), port.clientPort.toString())
}
