package com.jetbrains.rd.platform.codeWithMe.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.MutableProperty
import java.awt.event.ItemEvent
import java.awt.event.KeyEvent
import java.net.URI
import javax.swing.JComboBox
import javax.swing.JTextField
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class SettingsHandlersTest {
  @Test
  fun `the lobby server combo box selects a listed server or the URL the user typed`() {
    val listed = UILobbyServerSetting(URI("https://code-with-me.jetbrains.com"))
    val userDefined = UILobbyServerSetting(URI("https://lobby.example"))
    val selected = object : MutableProperty<UILobbyServerSetting> {
      var value = listed
      override fun get() = value
      override fun set(value: UILobbyServerSetting) { this.value = value }
    }
    // The combo box is editable, so a typed URL arrives as a String item rather than as a listed
    // setting.
    val comboBox = JComboBox(arrayOf(listed, userDefined)).apply { isEditable = true }
    val selector = UserDefinedServerSelector(userDefined, selected)
    // Only SELECTED events reach the selector. Otherwise the DESELECTED event for the old item
    // would be passed too.
    comboBox.addItemListener { if (it.stateChange == ItemEvent.SELECTED) selector(it.item) }

    // A typed string selects the user-defined entry and becomes its URL.
    comboBox.selectedItem = "https://lobby.mycompany.example:8443"
    assertSame(userDefined, selected.get())
    assertEquals(URI("https://lobby.mycompany.example:8443"), userDefined.url)
    comboBox.selectedItem = listed
    assertSame(listed, selected.get())
  }

  @Test
  fun `typing in a field revalidates it, and a failing check is logged`() {
    val field = JTextField()
    val validator = ComponentValidator(Disposable {}).installOn(field).withValidator {
      if (field.text.startsWith("https://")) null else ValidationInfo("Enter an https:// URL", field)
    }
    field.addKeyListener(ValidatorRevalidatingKeyAdapter(validator))
    fun type(text: String) {
      field.text = text
      // keyReleased is dispatched by hand, since the adapter revalidates on key release.
      val released = KeyEvent(field, KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_UNDEFINED, text.last())
      field.keyListeners.forEach { it.keyReleased(released) }
    }

    type("lobby")
    assertEquals("Enter an https:// URL", validator.validationInfo?.message)
    // A failing check also marks the field's outline as an error.
    assertEquals("error", field.getClientProperty("JComponent.outline"))
    type("https://lobby")
    assertEquals(null, validator.validationInfo)

    val log = ArrayList<String>()
    Logger.sink = { log += it }
    // This check throws instead of returning. The adapter logs the error under the configurable's
    // logger instead of letting it escape the listener.
    field.addKeyListener(ValidatorRevalidatingKeyAdapter(ComponentValidator(Disposable {}).withValidator { error("broken check") }))
    type("https://lobby2")
    assertEquals("ERROR - #${CodeWithMeConfigurable::class.java.name} - Failed to revalidate the field", log.single().lines().first())
  }
}
