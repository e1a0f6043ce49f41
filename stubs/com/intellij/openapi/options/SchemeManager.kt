// Stand-in for the IDE's scheme manager: the schemes (keymaps, colour schemes...) of one kind, added and removed by the IDE and plug-ins.
package com.intellij.openapi.options

import java.util.concurrent.CopyOnWriteArrayList

class SchemeManager<T> {
  private val schemes = CopyOnWriteArrayList<T>()

  val allSchemes: List<T> get() = schemes.toList()

  fun addScheme(scheme: T) { if (scheme !in schemes) schemes += scheme }

  fun removeScheme(scheme: T): Boolean = schemes.remove(scheme)
}
