package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** Who opened a terminal session: the host (Backend) or a guest's client. */
enum class RdTerminalSessionOrigin { Backend, Client }

/** A tab's title: the one its user gave, the one the shell set, else the default. */
class RdTerminalTitle(val userDefinedTitle: String?, val applicationTitle: String?, val defaultTitle: String)

/** A terminal session on the host; a null command runs the default shell. */
class RdTerminalSession(val origin: RdTerminalSessionOrigin, val shellCommand: List<String>?) {
  /**
   * Null until the host sends a title; subscribers see each later title.
   */
  val title: IProperty<RdTerminalTitle?> = Property(null)
}
