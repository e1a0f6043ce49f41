package com.jetbrains.thinclient.terminal

import com.intellij.idea.openProject
import com.intellij.openapi.Disposable
import com.jetbrains.codeWithMe.model.RdForwardedPort
import com.jetbrains.codeWithMe.model.RdPortForwardingSession
import com.jetbrains.codeWithMe.model.reworkedTerminalModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdserver.internal.TestIde
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingPanelWidget
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.terminal.block.reworked.TerminalPortForwardingUiProvider
import org.jetbrains.plugins.terminal.block.reworked.session.rpc.TerminalPortForwardingId
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files

class TerminalPortForwardingUiProviderImplTest {
  @Test
  fun `a known port-forwarding id gives its panel, one whose entry is removed gives none`() {
    val ide = TestIde()
    val project = openProject(ide.start(), Files.createDirectories(ide.home.resolve("demo")))
    val sessions = project.getFrontendProjectSession().getProtocolModel().reworkedTerminalModel.portForwardingSessions
    // Session 5 exists before the request, so createComponent finds it at once.
    sessions[5] = RdPortForwardingSession().apply { ports.add(RdForwardedPort(8080, 18080)) }
    val provider = TerminalPortForwardingUiProvider.getInstance(project)
    val panel = runBlocking { provider.createComponent(TerminalPortForwardingId(5), Disposable {}) } as ThinClientPortForwardingPanelWidget
    // Each line gives the local forwarded port first, then the host port: 18080 for host 8080.
    assertEquals(listOf("localhost:18080 \u2192 host port 8080"), panel.ports.elements().toList())
    sessions[5]!!.ports[0] = RdForwardedPort(8080, 18081)  // the host changes the port in place
    // The panel follows an in-place change of a port entry.
    assertEquals(listOf("localhost:18081 \u2192 host port 8080"), panel.ports.elements().toList())

    // the host drops session 6 as soon as it shares it, while the terminal waits for it
    sessions.advise(Lifetime.Eternal) { if (it is IViewableMap.Event.Add && it.key == 6) sessions.remove(6) }
    runBlocking {
      // UNDISPATCHED runs createComponent up to its first suspension before session 6 is added, so
      // the request is already waiting when the entry appears.
      val pending = async(start = CoroutineStart.UNDISPATCHED) { provider.createComponent(TerminalPortForwardingId(6), Disposable {}) }
      sessions[6] = RdPortForwardingSession()
      // A session removed while awaited gives null rather than a panel.
      assertNull(pending.await())
    }
  }
}
