package com.jetbrains.rdserver.ui.dialogs

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.openProject
import com.intellij.openapi.util.Disposer
import com.jetbrains.codeWithMe.session.SessionToken
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.internal.TestIde
import com.jetbrains.rdserver.limits.ConnectionLimits
import java.nio.file.Files
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

/** Shows the accept dialog on the display (README: under Xvfb); the first argument: guests already in the session. */
fun main(args: Array<String>) {
  val app = TestIde().start()
  val project = openProject(app, Files.createTempDirectory("cwm-demo"))
  repeat(args.firstOrNull()?.toInt() ?: 0) { ConnectionLimits.getInstance(project).guestJoined(LifetimeDefinition()) }
  SwingUtilities.invokeAndWait {
    val dialog = CWMHostAcceptUserDialog(project, "Alice", ClientId("guest-1"))
    dialog.setFingerprintString("3F:A2:9C:01:7B:44:E0:D5")
    dialog.setToken(SessionToken("Alice Smith", "alice@example.com", null))
    Disposer.register(dialog.disposable) {
      println(if (dialog.isOK) "accepted" else "declined")
      app.exit()
    }
    dialog.show()
    println("shown")
  }
  app.waitForExit()
  exitProcess(0)
}
