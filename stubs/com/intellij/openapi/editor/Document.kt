// Stand-in for the IDE's document: the text of a file as the editors show it.
package com.intellij.openapi.editor

interface Document {
  val textLength: Int
  val text: String
  /** Grows with each change of the text. */
  val modificationStamp: Long
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
}
