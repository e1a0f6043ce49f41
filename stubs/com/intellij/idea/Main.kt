// Stand-in for the IDE's start: loads this plug-in's plugin.xml, opens the project folder given on the command line,
// opens its frame, runs its startup activities, and keeps running until the application exits.
@file:JvmName("Main")

package com.intellij.idea

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.application.Application
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.wm.impl.ProjectFrameHelper
import com.intellij.openapi.wm.WindowManager
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

fun main(args: Array<String>) {
  val application = Application(PluginDescriptor.load())
  openProject(application, Path.of(args.firstOrNull() ?: "."))
  application.waitForExit()
}

/** Opens the folder as a project (in a frame, when there is a display) and runs the plug-in's startup activities on it. */
fun openProject(application: Application, path: Path): Project {
  val project = Project(application, path)
  application.openProjects += project
  ProjectFrameHelper.open(project)
  if (!application.isHeadlessEnvironment) WindowManager.getInstance().allocateFrame(project)
  for (activity in application.plugin.extensions("postStartupActivity")) {
    val implementation = activity.getValue("implementation")
    try {
      val instance = application.createInstance(Class.forName(implementation)) as ProjectActivity
      runBlocking { instance.execute(project) }
    } catch (e: Exception) {
      Logger.getInstance("#com.intellij.idea.Main").error("Startup activity $implementation failed", e)
    }
  }
  return project
}
