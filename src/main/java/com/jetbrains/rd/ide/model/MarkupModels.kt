package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** An extension a client asks of a shared markup model (line markers, inlays, ...). */
interface MarkupModelExtension

/** The highlighting level of a file, as the clients see it. */
enum class RdHighlightingState { None, Syntax, Essential, Inspections }

class RdHighlightingSettings(val state: RdHighlightingState) {
  /**
   * Equal by state alone, so the same level sent again compares equal.
   */
  override fun equals(other: Any?) = other is RdHighlightingSettings && other.state == state
  override fun hashCode() = state.hashCode()
  override fun toString() = "RdHighlightingSettings($state)"
}

class RdDaemonModel {
  /**
   * Unset until the host sends the settings.
   */
  val settings = OptProperty<RdHighlightingSettings>()
}

/** One highlighter of a shared document. */
data class RdHighlighterModel(val id: Long, val start: Int, val end: Int, val layer: Int, val textAttributesKey: String?)

/** A document's (or an editor's) markup as a client sees it: its highlighters by id, and the daemon's settings. */
class RdMarkupModel {
  /**
   * Keyed by the highlighter's id, which is also its id field.
   */
  val highlighters = ViewableMap<Long, RdHighlighterModel>()
  val daemon = RdDaemonModel()
  /** The client clicked the gutter mark of a highlighter. */
  val lineMarkerActions = Signal<LineMarkerActionEvent>()
  /** The client's editor dropped its inline completion. */
  val inlineCompletionResets = Signal<Unit>()
}

/**
 * The id of the highlighter whose gutter mark was clicked.
 */
class LineMarkerActionEvent(val id: Long)

/** Where a line marker sits in the gutter. */
enum class LineMarkerPosition { LEFT, RIGHT, CUSTOM }
