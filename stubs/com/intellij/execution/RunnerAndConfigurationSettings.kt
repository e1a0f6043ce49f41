// Stand-in for the IDE's run configuration settings: a named configuration of a type, known by its unique id.
package com.intellij.execution

class RunnerAndConfigurationSettings(val type: String, val name: String) {
  val uniqueID: String get() = "$type.$name"

  override fun toString() = uniqueID
}
