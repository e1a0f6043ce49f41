package com.jetbrains.rdserver.execution

import com.intellij.codeWithMe.ClientId
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.idea.openProject
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.answerJoinDialog
import com.jetbrains.rdserver.connection.joinAsGuest
import com.jetbrains.rdserver.execution.configurations.BackendRunConfigurationsHost
import com.jetbrains.rdserver.internal.TestIde
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import java.nio.file.Files

class RunConfigurationSelectionTest {
  @Test
  fun `two guests keep different selected run configurations while the host keeps its own`() {
    val ide = TestIde()
    // The projects listen for guests on ide.port, which joinAsGuest connects to below.
    val application = ide.startListening()
    val project = openProject(application, Files.createDirectories(ide.home.resolve("demo")))
    val runManager = RunManager.getInstance(project)
    assertInstanceOf(BackendRunManager::class.java, runManager)
    // Three configurations of one type. App, added first, ends up as the host's selection, as
    // asserted after the guests join.
    val (app, tests, server) = listOf("App", "Tests", "Server").map { RunnerAndConfigurationSettings("Application", it) }
    listOf(app, tests, server).forEach { runManager.addConfiguration(it) }

    val lifetime = LifetimeDefinition()
    for (name in listOf("Alice", "Bob")) {
      joinAsGuest(ide.port, name, lifetime)
      answerJoinDialog(ok = true)
    }
    // Joining is asynchronous, so this waits up to about five seconds for both remote sessions.
    repeat(100) { if (ClientSessionsManager.getProjectSessions(project, ClientKind.REMOTE).size < 2) Thread.sleep(50) }
    val (alice, bob) = ClientSessionsManager.getProjectSessions(project, ClientKind.REMOTE)
    // each guest's client binds its run configurations model: it starts from the host's selection
    val aliceModel = alice.getService(BackendRunConfigurationsHost::class.java).model
    val bobModel = bob.getService(BackendRunConfigurationsHost::class.java).model
    assertEquals(app.uniqueID, aliceModel.clientCurrentConfiguration.value)

    // Alice selects through RunManager under her client id, and Bob through his model. Both paths
    // land in the same per-client state.
    ClientId.withClientId(alice.clientId) { runManager.selectedConfiguration = tests }
    bobModel.clientCurrentConfiguration.set(server.uniqueID)
    assertEquals(tests.uniqueID, aliceModel.clientCurrentConfiguration.value)
    assertEquals(tests, ClientId.withClientId(alice.clientId) { runManager.selectedConfiguration })
    assertEquals(server, ClientId.withClientId(bob.clientId) { runManager.selectedConfiguration })
    // Neither guest's choice moves the host's own selection.
    assertEquals(app, runManager.selectedConfiguration)

    // Without a client id the change is the host's, and it leaves Alice's selection alone.
    runManager.selectedConfiguration = server
    assertEquals(tests, ClientId.withClientId(alice.clientId) { runManager.selectedConfiguration })
    assertEquals(server, runManager.selectedConfiguration)
    lifetime.terminate()
    application.exit()
  }
}
