// Stand-in for the IDE's keymap: a named scheme of shortcuts.
package com.intellij.openapi.keymap

interface Keymap {
  fun getName(): String
}
