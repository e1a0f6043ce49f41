// Stand-in for the IDE's Consumer interface.
package com.intellij.util

fun interface Consumer<T> {
  fun consume(t: T)
}
