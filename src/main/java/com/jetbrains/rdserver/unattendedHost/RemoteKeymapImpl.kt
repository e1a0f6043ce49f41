package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.keymap.Keymap

/** The host's copy of a client's keymap, a keymap scheme of its own. */
class RemoteKeymapImpl(private val name: String) : Keymap {
  /**
   * The name given at construction; it never changes.
   */
  override fun getName(): String = name
}
