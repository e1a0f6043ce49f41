// Stand-in for the IDE's Disposable: something released once, with the children registered to it in Disposer.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
