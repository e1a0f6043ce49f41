// Stand-in for the IDE's common button texts.
package com.intellij

object CommonBundle {
  fun getOkButtonText(): String = "OK"

  fun getCancelButtonText(): String = "Cancel"
}
