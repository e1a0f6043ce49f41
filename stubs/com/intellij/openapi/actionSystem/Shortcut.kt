// Stand-in for the IDE's shortcuts: a keyboard shortcut is one key stroke, or two pressed one after the other.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

abstract class Shortcut

data class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?) : Shortcut()
