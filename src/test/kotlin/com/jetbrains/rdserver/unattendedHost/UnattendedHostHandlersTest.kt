package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.keymap.ex.KeymapManagerEx
import com.intellij.ui.LicensingFacade
import com.intellij.ui.scale.JBUIScale
import com.jetbrains.codeWithMe.model.RemoteControlKeymap
import com.jetbrains.rd.ide.model.GatewayExitCustomizationInfo
import com.jetbrains.rdserver.unattendedHost.customization.GatewayExitCustomizationProvider
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayAdditionalInfo
import com.jetbrains.rdserver.unattendedHost.customization.controlCenter.GatewayControlCenterProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class UnattendedHostHandlersTest {
  @Test
  fun `the control centre gets the host names and the exit buttons their effect`() {
    val info = GatewayAdditionalInfo()
    // Only the long host name is supplied; the short one is derived from it: "build-7.example.org"
    // gives "build-7".
    ControlCenterStateSetter(info, object : GatewayControlCenterProvider {
      override fun getHostnameLong() = "build-7.example.org"
    }).run()
    assertEquals("build-7" to "build-7.example.org", info.hostnameShort.value to info.hostnameLong.value)

    val exit = GatewayExitCustomizationInfo()
    ExitActionsUpdater(exit, object : GatewayExitCustomizationProvider {
      override fun primaryActionWillExit() = true
      override fun secondaryActionWillExit() = false
    })(Unit)
    assertEquals(true to false, exit.primaryActionWillExit.value to exit.secondaryActionWillExit.value)
  }

  @Test
  fun `the client's licence is installed and withdrawn`() {
    // The licensee is taken from the licensedTo field of the client's JSON.
    ControlModelOnProtocolLambda16("""{"licensedTo":"Alice Smith","isEvaluation":true,"metadata":"x"}""")
    assertEquals("Alice Smith", LicensingFacade.getInstance()!!.licensedTo)
    // After withdrawal there is no licensing facade at all.
    ControlModelOnProtocolLambda17()
    assertNull(LicensingFacade.getInstance())
  }

  @Test
  fun `a client keymap is removed when its lifetime ends`() {
    val manager = KeymapManagerEx()
    val keymap = RemoteKeymapImpl("Client macOS")
    manager.schemeManager.addScheme(keymap)
    // Invoking the callback, as happens when the lifetime ends, removes the scheme it was made
    // for.
    KeymapRemovalCallback(manager, keymap, RemoteControlKeymap("Client macOS"))()
    assertEquals(emptyList<Any>(), manager.schemeManager.allSchemes)
  }

  @Test
  fun `the client's scale is applied once, not again while it is being applied`() {
    val handler = UnattendedHostRemoteControlHandler()
    val applyScale = UnattendedHostRemoteControlHandlerCreateControlModelOnProtocolClosure4(handler)
    val heard = mutableListOf<Float>()
    // The listener tries to apply 2f while 1.5f is still being applied; hearing only 1.5f shows
    // the nested call is ignored.
    UISettings.getInstance().addUISettingsListener({ heard += it.ideScale; applyScale(2f) }, Disposable {})
    applyScale(1.5f)
    // Applying the same scale again fires no further settings change.
    applyScale(1.5f)
    assertEquals(listOf(1.5f), heard)
    // The scale stays 1.5, so the nested 2f never took effect.
    assertEquals(1.5f, JBUIScale.scale(1f))
  }
}
