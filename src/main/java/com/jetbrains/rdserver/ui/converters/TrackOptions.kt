package com.jetbrains.rdserver.ui.converters

import com.intellij.codeWithMe.ClientId

/**
 * How a converted component is followed: for which guest, whether the host's later changes reach the model
 * ([componentChangeTrack]), and what runs around each change brought over.
 */
class TrackOptions(
  val clientId: ClientId? = null,
  val componentChangeTrack: Boolean = true,
  val beforeComponentChange: (() -> Unit)? = null,
  val afterComponentChange: (() -> Unit)? = null,
)
