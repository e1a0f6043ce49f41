// Stand-in for the IDE's StatusText: the text a component shows while it has nothing else to show.
package com.intellij.util.ui

open class StatusText {
  var text: String = DEFAULT_EMPTY_TEXT

  companion object {
    const val DEFAULT_EMPTY_TEXT = "Nothing to show"
  }
}
