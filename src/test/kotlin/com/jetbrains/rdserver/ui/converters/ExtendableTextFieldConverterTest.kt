package com.jetbrains.rdserver.ui.converters

import com.intellij.icons.AllIcons
import com.intellij.ui.components.fields.ExtendableTextComponent.Extension
import com.intellij.ui.components.fields.ExtendableTextField
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.toProtocolModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ExtendableTextFieldConverterTest {
  @Test
  fun `an extension added to the field becomes a button of the model that runs its action`() {
    val field = ExtendableTextField().apply { text = "needle" }
    val lifetime = LifetimeDefinition()
    val model = field.toBeModel(TrackOptions(), lifetime) as BeTextBox
    assertEquals("needle", model.text.value)
    // Before any extension is added, the list is empty rather than null, so later reads can use
    // valueOrNull!!.
    assertEquals(emptyList<Any>(), model.rightActions.valueOrNull)

    var cleared = 0
    // The extension is added after conversion, so the model follows later additions too.
    field.addExtension(Extension.create(AllIcons.CodeWithMe.CwmAccess, "Clear", Runnable { cleared++ }))
    val button = model.rightActions.valueOrNull!!.single()
    assertEquals(AllIcons.CodeWithMe.CwmAccess.toProtocolModel(), button.icon.valueOrNull)
    button.action.click.fire()
    assertEquals(1, cleared)

    field.text = "hay"
    assertEquals("hay", model.text.value)
    // After the lifetime ends, the model stops following the field, so the second extension still
    // leaves one button.
    lifetime.terminate()
    field.addExtension(Extension.create(AllIcons.CodeWithMe.CwmAccess, "Find", Runnable {}))
    assertEquals(1, model.rightActions.valueOrNull!!.size)
  }
}
