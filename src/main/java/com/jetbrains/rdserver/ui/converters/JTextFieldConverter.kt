package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** A text field's text goes both ways: the host's edits to the model, the guest's typing to the field. */
object JTextFieldConverter : RdConverter<JTextField> {
  override fun convert(component: JTextField, trackOptions: TrackOptions, lifetime: Lifetime): BeControl =
    getBeTextBox(component, lifetime, trackOptions)

  fun getBeTextBox(component: JTextField, lifetime: Lifetime, trackOptions: TrackOptions): BeTextBox {
    val textBox = BeTextBox()
    // The model starts with the current text; the listener reports only later edits.
    textBox.text.set(component.text)
    with(ComponentPropertiesTrackerUtil) { component.trackComponentDefaultProperties(trackOptions, textBox, lifetime) }
    // Without change tracking the host's later edits never reach the model, though the guest's
    // typing still reaches the field.
    if (trackOptions.componentChangeTrack) {
      val listener = object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = textBox.text.set(component.text)
        override fun removeUpdate(e: DocumentEvent) = textBox.text.set(component.text)
        override fun changedUpdate(e: DocumentEvent) = textBox.text.set(component.text)
      }
      component.document.addDocumentListener(listener)
      // Removed when the lifetime ends, so the field stops writing to a model no one reads.
      lifetime.onTermination { component.document.removeDocumentListener(listener) }
    }
    // A change that came from the field's own listener already matches its text and is not written
    // back, so the two sides don't loop.
    textBox.text.change.advise(lifetime) { text ->
      if (component.text != text) with(ComponentPropertiesTrackerUtil) { trackOptions.withComponentChange { component.text = text } }
    }
    return textBox
  }
}
