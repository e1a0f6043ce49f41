package com.jetbrains.rdserver.ui.converters

import com.intellij.codeWithMe.ClientId

/**
 * How a converted component is followed: for which guest, whether the host's later changes reach the model
 * ([componentChangeTrack]), and what runs around each change brought over; [conversionContext] asks for the form the
 * caller needs (e.g. a list as a tree grid).
 */
data class TrackOptions(
  val clientId: ClientId? = null,
  val componentChangeTrack: Boolean = true,
  val beforeComponentChange: (() -> Unit)? = null,
  val afterComponentChange: (() -> Unit)? = null,
  val conversionContext: BeConversionContext? = null,
) {
  /**
   * Returns a copy with only the context replaced; this instance is left unchanged.
   */
  fun withSettings(context: BeConversionContext): TrackOptions = copy(conversionContext = context)

  companion object {
    /** The model is made once and does not follow the component's later changes. */
    val doNotTrack = TrackOptions(componentChangeTrack = false)
  }
}

/** The form a caller wants a component converted into. */
enum class BeConversionContext {
  /** A list becomes a tree grid whose lines carry their row's value. */
  TREE_GRID,
}
