// Stand-in for the IDE's Key: a typed, named key for user data and client properties.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmStatic fun <T> create(name: String): Key<T> = Key(name)
  }
}
