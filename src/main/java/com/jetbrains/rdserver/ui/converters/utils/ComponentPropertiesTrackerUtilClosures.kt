package com.jetbrains.rdserver.ui.converters.utils

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rdserver.ui.converters.TrackOptions
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** The host's enabled state and tooltip of the component go to its control. */
internal class ComponentPropertiesTrackerUtilTrackComponentDefaultPropertiesClosure(private val beControl: BeControl, private val component: JComponent) : (PropertyChangeEvent) -> Unit {
  override fun invoke(event: PropertyChangeEvent) {
    when (event.propertyName) {
      // Other property names are ignored. The new value is read from the component, not from the
      // event.
      ComponentPropertiesTrackerUtil.ENABLE_PROPERTY_NAME -> beControl.enabled.set(component.isEnabled)
      JComponent.TOOL_TIP_TEXT_KEY -> beControl.tooltip.set(component.toolTipText)
    }
  }
}

/** The component's visibility goes to its control: shown, or the given invisible state. */
internal class ComponentPropertiesTrackerUtilTrackComponentVisiblePropertyClosure(
  private val beControl: BeControl,
  private val component: JComponent,
  private val invisibleState: ControlVisibility,
) : (Boolean) -> Unit {
  override fun invoke(visible: Boolean) {
    // Shown only when the flag and the component's own visibility are both true; visible=true on a
    // hidden component gives the invisible state.
    beControl.visible.set(if (visible && component.isVisible) ControlVisibility.Visible else invisibleState)
  }
}

/** A named property's change, run as a change brought over from the host. */
internal class ComponentPropertiesTrackerUtilTrackComponentNamedPropertyListenerClosure(private val trackOptions: TrackOptions, private val action: Any.() -> Unit) : (Any) -> Unit {
  /**
   * The event becomes the action's receiver, and the action runs inside the before/after hooks of
   * the options.
   */
  override fun invoke(event: Any) = with(ComponentPropertiesTrackerUtil) { trackOptions.withComponentChange { event.action() } }
}

/** Any property's change, run as a change brought over from the host. */
internal class ComponentPropertiesTrackerUtilTrackComponentPropertiesListenerClosure(private val trackOptions: TrackOptions, private val action: (PropertyChangeEvent) -> Unit) : (PropertyChangeEvent) -> Unit {
  override fun invoke(event: PropertyChangeEvent) = with(ComponentPropertiesTrackerUtil) { trackOptions.withComponentChange { action(event) } }
}

// The Swing listener for a handler; equal for the same handler, so that the one added is the one removed.
private data class HandlerListener(private val handler: (PropertyChangeEvent) -> Unit) : PropertyChangeListener {
  /**
   * Every property change goes to the handler unchanged.
   */
  override fun propertyChange(event: PropertyChangeEvent) = handler(event)
}

/** Starts listening to the named property. */
internal class ComponentPropertiesTrackerUtilTrackComponentNamedPropertyClosure(private val component: JComponent, private val name: String, private val listener: (Any) -> Unit) : () -> Unit {
  /**
   * A handler of Any also accepts a PropertyChangeEvent, so it can be wrapped here.
   */
  override fun invoke() = component.addPropertyChangeListener(name, HandlerListener(listener))
}

/** Stops listening to the named property. */
internal class ComponentPropertiesTrackerUtilTrackComponentNamedPropertyClosure2(private val component: JComponent, private val name: String, private val listener: (Any) -> Unit) : () -> Unit {
  /**
   * Removal finds the listener added by the paired closure only when both hold the same handler
   * object, since equality comes from the handler.
   */
  override fun invoke() = component.removePropertyChangeListener(name, HandlerListener(listener))
}

/** Starts listening to every property. */
internal class ComponentPropertiesTrackerUtilTrackComponentPropertiesClosure(private val component: JComponent, private val listener: (PropertyChangeEvent) -> Unit) : () -> Unit {
  override fun invoke() = component.addPropertyChangeListener(HandlerListener(listener))
}

/** Stops listening to every property. */
internal class ComponentPropertiesTrackerUtilTrackComponentPropertiesClosure2(private val component: JComponent, private val listener: (PropertyChangeEvent) -> Unit) : () -> Unit {
  /**
   * The same rule applies: the handler object must be the one passed when adding.
   */
  override fun invoke() = component.removePropertyChangeListener(HandlerListener(listener))
}
