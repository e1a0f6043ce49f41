package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** The status bar a guest shows: the host's widgets by id. */
class StatusBarModel {
  /**
   * Viewable, so subscribers see each widget as it is put or removed.
   */
  val id2Widgets: IMutableViewableMap<String, WidgetModel> = ViewableMap()
}

val Solution.statusBarModel: StatusBarModel get() = getOrCreateExtension("statusBarModel", ::StatusBarModel)

/** A widget at its anchor (the status bar's place for it). */
abstract class WidgetModel(val anchor: String)

/** A widget the guest draws from its presentation; [updated] fires when the presentation has changed. */
class PredefinedWidgetModel(val presentation: WidgetPresentationModel, anchor: String) : WidgetModel(anchor) {
  // Carries no data; whoever listens reads the presentation again when it fires.
  val updated: ISignal<Unit> = Signal()
}

/** A widget that draws itself: the guest shows its control, and [click] asks the host to click it. */
class CustomWidgetModel(val control: BeControl, anchor: String) : WidgetModel(anchor) {
  /**
   * A custom widget starts enabled and visible.
   */
  val isEnabled: IProperty<Boolean> = Property(true)
  val isVisible: IProperty<Boolean> = Property(true)
  /**
   * A null point means the click came with no screen position.
   */
  val click: ISignal<ScreenPoint?> = Signal()
}

abstract class WidgetPresentationModel {
  val shortcutText: IProperty<String?> = Property(null)
  val tooltipText: IProperty<String?> = Property(null)
  /**
   * Each click carries the mouse event in the widget's coordinates.
   */
  val click: ISignal<MouseEventModel> = Signal()
}

class TextWidgetPresentationModel : WidgetPresentationModel() {
  val text: IProperty<String?> = Property(null)
  /**
   * Starts at 0f until the host sets another.
   */
  val alignment: IProperty<Float> = Property(0f)
}

class IconWidgetPresentationModel : WidgetPresentationModel() {
  val icon: IProperty<IconModel?> = Property(null)
}

class MultipleTextValuesWidgetPresentationModel : WidgetPresentationModel() {
  val selectedValue: IProperty<String?> = Property(null)
  val icon: IProperty<IconModel?> = Property(null)
  /**
   * A null point means no place is given for the popup.
   */
  val showPopup: ISignal<ScreenPoint?> = Signal()
}

/** A mouse event on the guest's widget, in the widget's coordinates. */
class MouseEventModel(val id: Int, val modifiers: Int, val x: Int, val y: Int, val clickCount: Int, val button: Int)

/** A point on the guest's screen. */
data class ScreenPoint(val x: Int, val y: Int)
