// Stand-in for the IDE's keymap manager: the keymaps the IDE knows, kept as schemes.
package com.intellij.openapi.keymap.ex

import com.intellij.openapi.keymap.Keymap
import com.intellij.openapi.options.SchemeManager

open class KeymapManagerEx {
  val schemeManager: SchemeManager<Keymap> = SchemeManager()
}
