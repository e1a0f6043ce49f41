package com.jetbrains.rdserver.permissions

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.openProject
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rdserver.internal.TestIde
import com.jetbrains.rdserver.permissions.impl.SharedPermissionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class OsRegistryPermissionRestrictionsTest {
  @Test
  fun `the administrator's config caps a guest's access, an unset key or a value the model leaves out gives full access`() {
    val ide = TestIde()
    val adminFolder = Files.createDirectories(ide.home.resolve("admin"))
    // Set before the IDE starts, this points the administrator's config at the test folder.
    System.setProperty("idea.os.registry.path", adminFolder.toString())
    val project = openProject(ide.start(), Files.createDirectories(ide.home.resolve("demo")))
    val guest = ClientId("guest")
    val permissions = SharedPermissionManager.getInstance(project)
    // The guest is granted full access everywhere, so any lower level seen below comes from the
    // config.
    permissions.setPermissions(guest, FileAccessLevel.FullAccess, TerminalAccessLevel.FullAccess, RunAccessLevel.FullAccess, ToolWindowAccessLevel.FullAccess)

    val config = adminFolder.resolve("CodeWithMe.properties")
    // The config is read on each query, so rewriting the file changes the answers. Case in values
    // does not matter: readonly gives Readonly.
    Files.writeString(config, "access_terminal=readonly\naccess_run=Disabled\n")
    assertEquals(TerminalAccessLevel.Readonly, permissions.getTerminalAccess(guest))
    assertEquals(RunAccessLevel.Disabled, permissions.getRunAccess(guest))
    // A key left out of the config keeps the granted level.
    assertEquals(FileAccessLevel.FullAccess, permissions.getFileAccess(guest))
    Files.writeString(config, "access_terminal=Disabled\n")
    assertEquals(TerminalAccessLevel.Disabled, permissions.getTerminalAccess(guest))
    // Request, which the model leaves out, and an unknown value both leave terminal access
    // uncapped.
    for (value in listOf("Request", "nothing")) {
      Files.writeString(config, "access_terminal=$value\n")
      assertEquals(TerminalAccessLevel.FullAccess, permissions.getTerminalAccess(guest))
    }
    // With the last config written, the model's terminal cap is full access.
    assertEquals(TerminalAccessLevel.FullAccess, OsRegistryPermissionRestrictions.maximumAllowedPermissionsModel().terminalAccess)
  }
}
