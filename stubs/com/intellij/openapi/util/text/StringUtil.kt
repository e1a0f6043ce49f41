// Stand-in for the IDE's string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  /** The text cut to maxLength with "..." in the middle, keeping its last suffixLength characters. */
  @JvmStatic fun shortenTextWithEllipsis(text: String, maxLength: Int, suffixLength: Int): String {
    if (text.length <= maxLength) return text
    return text.substring(0, maxLength - suffixLength - 3) + "..." + text.substring(text.length - suffixLength)
  }
}
