// Stand-in for the IDE's project: a folder with the plug-in's project services.
package com.intellij.openapi.project

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.ComponentManager
import java.nio.file.Path

class Project(val application: Application, path: Path) : ComponentManager(application.plugin.projectServices) {
  val basePath: String = path.toAbsolutePath().toString()
  val name: String = path.toAbsolutePath().fileName.toString()

  override fun toString() = "Project(name=$name, path=$basePath)"
}
