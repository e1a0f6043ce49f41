package com.jetbrains.rdserver.ui.converters

import com.intellij.ui.components.fields.ExtendableTextField
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeButtonStyle
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeUnitSize
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.toProtocolModel
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import com.jetbrains.rdserver.ui.converters.utils.TreeGridConverterUtil
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList

/** A button: its text, and the guest's click clicks it on the host. */
object AbstractButtonConverter : RdConverter<AbstractButton> {
  override fun convert(component: AbstractButton, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val button = BeButton()
    // A button without text sends an empty string, never null.
    button.text.set(component.text.orEmpty())
    button.content.icon.set(component.icon?.toProtocolModel())
    // Only a button with an icon and no text is drawn icon-only.
    if (component.text.isNullOrEmpty() && component.icon != null) button.style = BeButtonStyle.ICON
    // A zero press time runs the host's click handlers without the visible press delay.
    button.action.click.advise(lifetime) { component.doClick(0) }
    with(ComponentPropertiesTrackerUtil) {
      component.trackComponentDefaultProperties(trackOptions, button, lifetime)
      // The text is sent again whenever the host changes it.
      component.trackComponentNamedProperty(AbstractButton.TEXT_CHANGED_PROPERTY, trackOptions, lifetime) { button.text.set(component.text.orEmpty()) }
    }
    return button
  }
}

/** A label: its text. */
object LabelConverter : RdConverter<JLabel> {
  override fun convert(component: JLabel, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
    val label = label(component.text.orEmpty())
    with(ComponentPropertiesTrackerUtil) { component.trackComponentDefaultProperties(trackOptions, label, lifetime) }
    return label
  }
}

// The converters by the component class they take, the most specific first.
private val converters: List<Pair<Class<out JComponent>, RdConverter<*>>> = listOf(
  ExtendableTextField::class.java to ExtendableTextFieldConverter(),
  javax.swing.JTextField::class.java to JTextFieldConverter,
  AbstractButton::class.java to AbstractButtonConverter,
  JLabel::class.java to LabelConverter,
)

/** The control a guest shows for this component; another component becomes a row of its children's controls. */
@Suppress("UNCHECKED_CAST")
fun JComponent.toBeModel(trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
  // A list becomes a tree grid only when the caller asks; otherwise it becomes a grid of its
  // children.
  if (this is JList<*> && trackOptions.conversionContext == BeConversionContext.TREE_GRID) {
    return with(TreeGridConverterUtil) { toBeTreeGrid(trackOptions, lifetime) }
  }
  // The first class the component is an instance of wins, so a subclass listed after its
  // superclass would never be reached.
  val converter = converters.firstOrNull { it.first.isInstance(this) }?.second as RdConverter<JComponent>?
  if (converter != null) return converter.convert(this, trackOptions, lifetime)
  // A component no converter takes becomes a grid of its children, each sized to fit; a component
  // with no children gives an empty grid.
  val grid = BeGrid()
  // Children that are not JComponents are left out; each child is converted with the same options
  // and lifetime.
  grid.items.set(components.filterIsInstance<JComponent>().map { BeGridElement(it.toBeModel(trackOptions, lifetime), BeUnitSize(BeSizingType.Fit, 0)) })
  with(ComponentPropertiesTrackerUtil) { trackComponentDefaultProperties(trackOptions, grid, lifetime) }
  return grid
}
